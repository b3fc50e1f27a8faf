/*
 * Stand-in for BEA jCOM's com.bea.jcom.Jvm (part of weblogic.jar; no registry serves it). Only the
 * members this project calls.
 */
package com.bea.jcom;

/**
 * Registers this JVM with the COM bridge under a name. The stand-in has no COM bridge, so there is
 * nothing to register with.
 */
public class Jvm
{
  public static void register(String name)
  {
  }
}

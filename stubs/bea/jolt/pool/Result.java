/*
 * Stand-in for BEA Jolt's bea.jolt.pool.Result (Oracle Tuxedo Jolt, jolt.jar; no registry serves
 * it). Only the members this project calls.
 */
package bea.jolt.pool;

/**
 * The reply of a session pool call, read like a DataSet.
 */
public class Result extends DataSet
{
}

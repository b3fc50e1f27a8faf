/*
 * Stand-in for WebLogic Server's weblogic.jndi.TengahInitialContextFactory and the EJB container
 * behind it (WebLogic, the host program, is not available here). Only the members this project and
 * its examples call.
 */
package weblogic.jndi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.ejb.CreateException;
import javax.ejb.SessionContext;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

import weblogic.security.acl.User;

/**
 * Naming context of the server, serving the homes of the session beans deployed in this JVM.
 * A home's create() makes a bean, gives it a SessionContext whose caller identity is a User named
 * by the context's SECURITY_PRINCIPAL ("guest" without one; the password is not checked here),
 * calls ejbCreate, and returns the remote object, whose calls go to the bean's methods of the same
 * signature; remove() calls ejbRemove. Arguments are passed by reference, not copied.
 */
public class TengahInitialContextFactory implements InitialContextFactory
{
    /** JNDI name to {home interface, bean class}. */
    private static Hashtable s_deployed = new Hashtable();

    /**
     * Deploys a session bean under a JNDI name (the host's part).
     *
     * @param name the JNDI name of the home
     * @param homeInterface the home interface, whose create() returns the remote interface
     * @param beanClass the bean class, with a public no-argument constructor
     */
    public static void deploy(String name, Class homeInterface, Class beanClass)
    {
        s_deployed.put(name, new Class[] { homeInterface, beanClass });
    }

    public Context getInitialContext(Hashtable env) throws NamingException
    {
        Object principal = env == null ? null : env.get(Context.SECURITY_PRINCIPAL);
        User caller = new User(principal == null ? "guest" : principal.toString());
        return (Context)Proxy.newProxyInstance(Context.class.getClassLoader(),
            new Class[] { Context.class }, new Naming(caller));
    }

    /** Throws the target's exception: as is if the method declares it, else as RemoteException. */
    static Object invoke(Method declared, Object target, Method m, Object[] args) throws Throwable
    {
        try
        {
            return m.invoke(target, args);
        }
        catch (InvocationTargetException e)
        {
            Throwable t = e.getTargetException();
            if (t instanceof RuntimeException || t instanceof Error)
            {
                throw t;
            }
            Class[] ex = declared.getExceptionTypes();
            for (int i = 0; i < ex.length; i++)
            {
                if (ex[i].isInstance(t))
                {
                    throw t;
                }
            }
            throw new RemoteException("bean failed", t);
        }
    }

    /** The naming context: lookup(String) and close() only. */
    static class Naming implements InvocationHandler
    {
        private User m_caller;

        Naming(User caller)
        {
            m_caller = caller;
        }

        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
        {
            if (m.getName().equals("close"))
            {
                return null;
            }
            if (!m.getName().equals("lookup") || !(args[0] instanceof String))
            {
                throw new OperationNotSupportedException(m.getName() + " is not supported by the stand-in");
            }
            Class[] d = (Class[])s_deployed.get(args[0]);
            if (d == null)
            {
                throw new NameNotFoundException((String)args[0]);
            }
            return Proxy.newProxyInstance(d[0].getClassLoader(), new Class[] { d[0] }, new Home(d[1], m_caller));
        }
    }

    /** A bean home: create() only. */
    static class Home implements InvocationHandler
    {
        private Class m_beanClass;
        private User m_caller;

        Home(Class beanClass, User caller)
        {
            m_beanClass = beanClass;
            m_caller = caller;
        }

        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
        {
            if (!m.getName().equals("create"))
            {
                throw new RemoteException(m.getName() + " is not supported by the stand-in");
            }
            Object bean;
            try
            {
                bean = m_beanClass.newInstance();
            }
            catch (Exception e)
            {
                throw new CreateException("cannot make " + m_beanClass.getName() + ": " + e);
            }
            final User caller = m_caller;
            SessionContext ctx = (SessionContext)Proxy.newProxyInstance(SessionContext.class.getClassLoader(),
                new Class[] { SessionContext.class }, new InvocationHandler()
                {
                    public Object invoke(Object p, Method cm, Object[] a)
                    {
                        if (cm.getName().equals("getCallerIdentity") || cm.getName().equals("getCallerPrincipal"))
                        {
                            return caller;
                        }
                        throw new IllegalStateException(cm.getName() + " is not supported by the stand-in");
                    }
                });
            m_beanClass.getMethod("setSessionContext", new Class[] { SessionContext.class }).invoke(bean, new Object[] { ctx });
            TengahInitialContextFactory.invoke(m, bean, m_beanClass.getMethod("ejbCreate", new Class[0]), new Object[0]);
            Class remote = m.getReturnType();
            return Proxy.newProxyInstance(remote.getClassLoader(), new Class[] { remote }, new Remote(bean));
        }
    }

    /** A bean's remote object. */
    static class Remote implements InvocationHandler
    {
        private Object m_bean;

        Remote(Object bean)
        {
            m_bean = bean;
        }

        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
        {
            if (m.getDeclaringClass() == Object.class)
            {
                if (m.getName().equals("equals"))
                {
                    return Boolean.valueOf(proxy == args[0]);
                }
                return m.getName().equals("hashCode") ? (Object)Integer.valueOf(System.identityHashCode(proxy))
                    : "EJBObject(" + m_bean.getClass().getName() + ")";
            }
            if (m.getName().equals("remove") && m.getParameterTypes().length == 0)
            {
                return TengahInitialContextFactory.invoke(m, m_bean, m_bean.getClass().getMethod("ejbRemove", new Class[0]), null);
            }
            Method b;
            try
            {
                b = m_bean.getClass().getMethod(m.getName(), m.getParameterTypes());
            }
            catch (NoSuchMethodException e)
            {
                throw new RemoteException(m.getName() + " is not supported by the stand-in");
            }
            return TengahInitialContextFactory.invoke(m, m_bean, b, args);
        }
    }
}

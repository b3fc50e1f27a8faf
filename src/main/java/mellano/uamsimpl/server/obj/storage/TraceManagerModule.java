/*
 * Logs object manager traffic to standard output. With tracing on, each call is printed before it
 * is forwarded to the delegate, and getObject also prints its result. Failures are printed with
 * their stack trace and rethrown unchanged. With multi.trace on, getObjects and getNames also
 * print every element they return.
 */
package mellano.uamsimpl.server.obj.storage;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.UamsVectorEnumeration;

import java.util.Vector;

public class TraceManagerModule extends DelegationObjectManagerModule
{
    public static final String TRACE_HEADER = ">>>UAMS>>> ";
    protected static final String PN_TRACE = "trace";
    protected static final String PN_MULTI_TRACE = "multi.trace";

    public void init(UamsModuleManagmentContext context,UamsConfigProperties props) throws UamsOperationException
    {
        // Both flags must be read before super.init, because super.init calls createService, which
        // reads toTrace; reading them later would build the service with toTrace still false.
        // trace defaults to true and multi.trace to false.
        toTrace = props.getBoolean(PN_TRACE,true);
        toMultiTrace = props.getBoolean(PN_MULTI_TRACE,false);
        super.init(context,props);
    }

    protected UamsService createService()
    {
        // With tracing off, the module exposes the delegate manager itself, already looked up by
        // super.init, so calls skip this layer entirely.
        if( toTrace ) return new TraceManager();
        else return delegateManager;
    }

    public class TraceManager extends DelegationObjectManagerModule.DelegationManagerService 
    {
		protected TraceManager() 
        { 
            super(); 
        }

		public void addObject(Object sess,UamsObject object) throws UamsException
		{
            TRACE(ManagerLabel,"addObject",object);
            // The same exception object is rethrown after its message and stack trace are printed,
            // so callers see the delegate's failure unchanged; every method here follows this
            // pattern.
            try{ super.addObject(sess,object); }
            catch( UamsException ex ){ 
                TRACE(ManagerLabel,"Exception",ex.getMessage());
                ex.printStackTrace(); 
                throw ex;
            }
		}

		public void removeObject(Object sess,String name) throws UamsException
		{
            TRACE(ManagerLabel,"removeObject",name);
            try{ super.removeObject(sess,name); }
            catch( UamsException ex ){ 
                TRACE(ManagerLabel,"Exception",ex.getMessage());
                ex.printStackTrace(); 
                throw ex;
            }
		}

		public UamsObject getObject(Object sess,String name) throws UamsException
		{
            TRACE(ManagerLabel,"getObject",name);
            UamsObject obj = null;
            try{ obj = super.getObject(sess,name); }
            catch( UamsException ex ){ 
                TRACE(ManagerLabel,"Exception",ex.getMessage());
                ex.printStackTrace(); 
                throw ex;
            }
            TRACE(ManagerLabel,"getObject","Return :\n"+obj);
            return obj;
		}

		public void setObject(Object sessId,UamsObject object) throws UamsException
		{
            TRACE(ManagerLabel,"setObject",object);
            try{ super.setObject(sessId,object); }
            catch( UamsException ex ){ 
                TRACE(ManagerLabel,"Exception",ex.getMessage());
                ex.printStackTrace(); 
                throw ex;
            }
		}

		public UamsEnumeration  getObjects(Object sessId,String filter,long max) 
                    throws UamsException
		{
            TRACE(ManagerLabel,"getObjects","Filter : "+filter+"\tMax : "+max);
            UamsEnumeration objects = null;
            try{ objects = super.getObjects(sessId,filter,max); }
            catch( UamsException ex ){ 
                TRACE(ManagerLabel,"Exception",ex.getMessage());
                ex.printStackTrace(); 
                throw ex;
            }
            // Printing the elements consumes the delegate's enumeration, so they are copied into a
            // Vector and returned as a new UamsVectorEnumeration. Without multi.trace, the
            // original enumeration is returned untouched.
            if( toMultiTrace )
            {
                Vector vec = new Vector();
                int i = 0;
                while( objects.hasMore() )
                {
                    Object obj = objects.next();
                    vec.add(obj);
                    TRACE(ManagerLabel,"getObjects","\tObject "+i+" : \n"+obj);
                    i++;
                }
                return new UamsVectorEnumeration(vec);
            }
            return objects;
		}

		public UamsEnumeration getNames(Object sessId,String filter,long max)
                    throws UamsNotActiveException,UamsException
		{
            TRACE(ManagerLabel,"getNames","Filter : "+filter+"\tMax : "+max);
            UamsEnumeration names = null;
            try{ names = super.getNames(sessId,filter,max); }
            catch( UamsException ex ){ 
                TRACE(ManagerLabel,"Exception",ex.getMessage());
                ex.printStackTrace(); 
                throw ex;
            }
            if( toMultiTrace )
            {
                Vector vec = new Vector();
                int i = 0;
                while( names.hasMore() ) 
                {
                    Object obj = names.next();
                    vec.add(obj);
                    TRACE(ManagerLabel,"getNames","\tName "+i+" : "+obj);
                    i++;
                }
                return new UamsVectorEnumeration(vec);
            }
            return names;
		}
        protected void TRACE(String label,String action,Object data) {
            // Writes one line: the header, m_name in braces, label.action(), a tab, then the data.
            // For example, getObject for user1 prints >>>UAMS>>> {m_name}:TraceManager.getObject()
            // followed by a tab and user1. String.valueOf prints null data as the text null.
            System.out.println(TRACE_HEADER+"{"+m_name+"}:"+label+"."+action+"()\t"+String.valueOf(data));
        }

        protected String ManagerLabel = "TraceManager";
    }

    protected boolean toTrace;
    protected boolean toMultiTrace;
}

package mellano.uams;

import mellano.uamscore.io.UamsExternalizable;
import mellano.uamscore.io.UamsObjectInput;
import mellano.uamscore.io.UamsObjectOutput;
import mellano.uamscore.io.UamsObjectStreamConstans;

import java.lang.reflect.Field;

/**
 * Common parent class for all exceptions in UAMS.
 * To provide single security instance.
 */
public class UamsException extends java.lang.Exception implements UamsExternalizable, java.io.Serializable
{
	public UamsException()
	{
		super();
	}

	public UamsException(String in_msg)
	{
		super(in_msg);
	}

    public static String getNestedMessage(String err_msg, Throwable e)
    {
      java.io.StringWriter sw = new java.io.StringWriter();
      if (err_msg!=null) sw.write(err_msg);
      sw.write("\nNested Exception/Error:\n");
      e.printStackTrace(new java.io.PrintWriter(sw));
      return sw.getBuffer().toString() + "End of Nested Exception/Error.";
    }

    public static String getNestedMessage(Throwable e)
    {
      java.io.StringWriter sw = new java.io.StringWriter();
      sw.write("\nNested Exception/Error:\n");
      e.printStackTrace(new java.io.PrintWriter(sw));
      return sw.getBuffer().toString() + "End of Nested Exception/Error.";
    }

    /**
     * Maps object to a corresponding output object.        
     
	 * @param out the stream for writing the field members. 
     * @exception java.io.IOException Typli.
     *
     * @see #readExternal(UamsObjectInput) 
     */
    public void  	writeExternal(UamsObjectOutput out) throws java.io.IOException
    {
      String msg = getMessage();
      if (msg==null)
      {
          out.writeCode(UamsObjectStreamConstans.TC_NULL);
      }
      else
      {
          out.writeCode(UamsObjectStreamConstans.TC_STRING);
          out.writeUTF(msg);
      }
    }

    /**
     * Maps object to a corresponding input object.        
     
	 * @param in the stream for reading the field members Typli.
     * @return merged object Typli. 
     * @exception java.io.IOException Typli.
     * @see #writeExternal(UamsObjectOutput)  
    */
    public java.lang.Object	readExternal(UamsObjectInput in) throws java.io.IOException
    {
      int     typeid = in.readCode();
      String  msg    = null;
      switch (typeid)
      {
        case UamsObjectStreamConstans.TC_STRING:  msg = in.readUTF();
                   break;
        case UamsObjectStreamConstans.TC_NULL:  msg = null; 
                   break;
        default: throw new java.io.EOFException("unexpected code: " + typeid);
      }
      Field [] flds = getFields();
      if (flds==null || flds.length<2) throw new java.io.IOException("Failed to obtain fields.");
      
      //Only the message field is set, found by name: newer JDKs declare static fields ahead of
      //it, and a null backtrace there breaks getStackTrace.
      
      try
      {
        for (int i = 0; i < flds.length; i++)
        {
          if (!flds[i].getName().equals("detailMessage")) continue;
          flds[i].setAccessible(true);
          flds[i].set(this, msg);
          flds[i].setAccessible(false);
        }
      }
      catch (Exception e)
      { 
        throw new java.io.IOException(getNestedMessage(e)); 
      }
      
      return this; 
    }
    
    /**
      * Returns the declared fields of java.lang.Throwable.  
      *
      * @return Fields array needed.
      */

    private Field[] getFields()
    {
      Class cls = getClass();
      if (cls!=null) for ( ; cls!=null; cls = cls.getSuperclass() )
      {
        if (cls.getName().equals("java.lang.Throwable")) break;
      }
      return cls!=null ? cls.getDeclaredFields() : null;
    }

}

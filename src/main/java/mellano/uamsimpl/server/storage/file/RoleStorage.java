package mellano.uamsimpl.server.storage.file;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsRole;
import mellano.uams.UamsRoleImpl;
import mellano.uamsimpl.shared.utils.Base16;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

class RoleStorage extends Properties {
  /**
   * Properties file name
   */
  protected String m_fileName;
        
  /**
   * Constructs <code>RoleStorage</code>
   * @param filePath Role storage file path
   */
  RoleStorage(String filePath) {
    String tmp= System.getProperty("mellano.system.home","");
    if( tmp.equals("") || tmp.endsWith("/") ) {
      m_fileName = tmp + filePath;
    }else{
      m_fileName = tmp + "/" + filePath;
    }
    load();
  }

  /**
   * Adds role to role database
   * @param role Role to add
   * @exception UamsOperationException On error
   */
  public void putRole(UamsRole role) throws UamsOperationException {
    String rolename = role.getName();
    removeRole(role.getName());

    super.put(rolename+".rid",rolename);

    Enumeration roleNames = role.getRoles();
    int i=0;
    String key;
    while( roleNames.hasMoreElements() ) {
      String r = (String)roleNames.nextElement();
      key = rolename+".roles."+i++;
      super.put(key,r);
    }

    key = rolename + ".properties.";
    Hashtable props = role.getProperties();
    if( props != null ) {
      String propClassName = props.getClass().getName();
      super.put(key+"class",propClassName);
							
      Enumeration propNames = props.keys();
      while( propNames.hasMoreElements() ) {
        try {
          String name = (String)propNames.nextElement();
          ByteArrayOutputStream bao = new ByteArrayOutputStream();
          ObjectOutputStream oos = new ObjectOutputStream(bao);
          oos.writeObject(props.get(name));
          oos.close();
									 
          byte[] array = bao.toByteArray();
          String str = Base16.encode(array);
          super.put(key+"role."+name,str);
        } catch( Exception ioex ) {
          UamsOperationException se = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,UamsException.getNestedMessage(ioex.getMessage(),ioex));
          System.out.println("put failed: "+se);
          ioex.printStackTrace();
          throw se;
        }
								
      }
    }

    try {
      writeFile();
    } catch( Exception ex ) {
      ex.printStackTrace();
      throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,UamsException.getNestedMessage(ex.getMessage(),ex));
    }
  }

  /**
   * Gets role from storage
   * @param roleName Name of the role to get
   * @return Role found
   * @exception UamsOperationException On error
   */
  public UamsRole getRole(String roleName) throws UamsOperationException {
    UamsRoleImpl role = null;
    if( get(roleName+".rid") != null ) {
      role = new UamsRoleImpl(roleName);
    }

    // restore roles objects
    Enumeration keys = keys();

    String rkey = null;
    UamsProperties props = null;
    String propClassName = (String)super.get(roleName+".properties.class");
    if( propClassName != null ) {
      try {
        props = (UamsProperties)Class.forName(propClassName).newInstance();
      } catch( Exception ex ) {
        UamsOperationException se = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,UamsException.getNestedMessage(ex.getMessage(),ex));
        System.out.println("get failed: "+se);
        ex.printStackTrace();
        throw se;
      }
      role.setProperties(props);
      rkey = roleName+".properties.role.";
    }

    String key;
    while( keys.hasMoreElements() ) {
      key = (String)keys.nextElement();
      if( key.startsWith(roleName+".roles.") ) {
        role.addRole((String)super.get(key));
      }
      try {
        if( props != null && key.startsWith(rkey) ) {
          String txt = (String)super.get(key);
          byte[] array = Base16.decode(txt);
          ByteArrayInputStream bai = new ByteArrayInputStream(array);
          ObjectInputStream  ois = new ObjectInputStream(bai);
          Object obj = ois.readObject();
          ois.close();
          props.put(key.substring(rkey.length()),obj);
        }
      } catch (Exception ioex) {
        UamsOperationException se = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,UamsException.getNestedMessage(ioex.getMessage(),ioex));
        System.out.println("get failed: "+se);
        ioex.printStackTrace();
        throw se;
      }
    }
    return role;
  }

  /**
   * Removes role from the storage
   * @param roleName Name of the role to remove
   * @return <code>true</code> if role has been successfully removed
   */
  boolean removeRole(String roleName) {
    if( !containsRole(roleName) )
      return false;
    Enumeration keys = keys();
    String key;
    while( keys.hasMoreElements() ) {
      key = (String)keys.nextElement();
      // the keys of a longer role name such as "gen.reader" stay
      if( key.startsWith(roleName + ".") && !ofLongerName(roleName, key) ) {
        remove(key);
      }
    }
    save();
    return true;
  }

  /**
   * true when the key belongs to a stored role whose name starts with roleName and a dot
   */
  private boolean ofLongerName(String roleName, String key) {
    for( int i = key.indexOf('.', roleName.length() + 1); i > 0; i = key.indexOf('.', i + 1) ) {
      if( containsRole(key.substring(0, i)) )
        return true;
    }
    return false;
  }

  /**
   * Finds out if a role exists in storage
   * @param roleName Name of the role to check existance
   * @return <code>true</code> if role is found in storage
   */
  boolean containsRole(String roleName) {
    return super.get(roleName + ".rid") != null;
  }

  /**
   * Saves changes in roles
   */
  void save() {
    try {
      writeFile();
    } catch( Exception ex ) {
      ex.printStackTrace();
    }
  }

  /**
   * Writes the property list to the file.
   */
  private void writeFile() throws Exception {
    try (FileOutputStream fos = new FileOutputStream(m_fileName)) {
      store(fos,"Roles Information File");
    }
  }

  /**
   * Loads roles
   */
  void load() {
    try (FileInputStream fis = new FileInputStream(m_fileName)) {
      load(fis);
    } catch( Exception ex ) {
      ex.printStackTrace();
    }
  }
}

/*
 * Copies user attributes between a UamsUser and this flat holder. get fills every field from a
 * user's name, credential, properties, flags, dates and roles. set writes the fields back,
 * skipping those still at their sentinel (-1, 0, null or false), so a fresh view changes only what
 * its setters touched. There are exceptions: a maxSessions of -1 removes the MaxSessions property,
 * and an empty working-hours array removes WorkingHours. verify checks the id, full name, operator
 * id and date order, and get and set turn any failure into UamsOperationException.
 */
package mellano.uamsx.acm.shared.obj;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsExpirableCredential;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsProperties;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uams.storage.UamsObjectView;
import mellano.uamsimpl.shared.utils.timechk.TimePeriod;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * UAMS implementation for user mapping from/to ACM repository
 */
public class ACMUserView implements UamsObjectView {
    static final long serialVersionUID = 884259094144797492L;
		
    public static final String USER_ID = "uid";
    private String userID=null;
    private int operatorID=0;
    private String fullName=null;
    /**
     * -1 means the flags are not set, and set then leaves the user's flags alone; any other value
     * replaces all of them.
     */
    private long status=-1;
    /**
     * Set by unlockUser and cleared at the start of get; while true, set resets the user's bad
     * login count to 0.
     */
    private boolean unlock=false;
    private UamsCredential cred =null;
    /**
     * Filled by setPassword or get; get stores 0 when the user's credential is not a
     * UamsExpirableCredential.
     */
    private long credExpiration=0;
    private boolean resetPassword=false;
    private String workposition;
    /**
     * set writes the effective date only when it is neither 0 nor -1.
     */
    private long effectiveDate=-1;
    public static final String EFFECTIVE_DATE = "EffectiveDate";
	/**
	 * -1 makes set leave the expiration alone, while verify treats 0 and -1 as no expiration.
	 */
	private long expirationDate=-1;
	/**
	 * Starts at 1, but get stores -1 when the user has no MaxSessions property, and a later set
	 * with -1 removes that property.
	 */
	private int maxSessions=1;
	/**
	 * Maps the text before '@' in a role name to the text after it; null makes set leave the
	 * user's roles untouched.
	 */
	private Hashtable envRoleMap=null;
	/**
	 * null makes set skip WorkingHours, while an empty array makes set remove it.
	 */
	private TimePeriod[] workingHours = null;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public int getOperatorID() {
		return operatorID;
	}


	public void setOperatorID(int operatorID) {
		//not supported, the operator id is left unchanged
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public long getStatus() {
		return status;
	}

	/**
	 * Sets the status flags of the user as is. On {@link #set} all
	 * existing flags of the user are cleared and replaced by these.
	 *
	 * @param status a long value with bits set
	 */
	public void setStatus(long status) {
		this.status=status;
	}

	/**
	 * Marks the user to be unlocked: on {@link #set} the bad login count
	 * of the user is reset to 0.
	 */
	public void unlockUser() {
		this.unlock=true;
	}

	/**
	 * Set the password of this user.
	 *
	 * @param password The new password (in the clear) of this user.
	 */
	public void setPassword(String password) {
		cred=new UamsPasswordCredential(password);
		// Takes whatever expiration the new credential reports, so credExpiration always matches
		// the stored credential.
		credExpiration = ((UamsPasswordCredential)cred).getExpiration();
	}

	public void setPassword(String password, long expiration) {
		cred=new UamsPasswordCredential(password,expiration);
		credExpiration = expiration;
	}
	
	public void resetPassword() {
		this.resetPassword=true;
	}

	public long getCredentialsExpiration() {
		return credExpiration;
	}

	public String getWorkposition() {
		return workposition;
	}

	public void setWorkposition(String workposition) {
		this.workposition = workposition;
	}

	public long getEffectiveDate() {
		return effectiveDate;
	}

	public void setEffectiveDate(long effectiveDate) throws UamsIllegalArgumentException {
		this.effectiveDate = effectiveDate;
	}

	public long getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(long expirationDate) {
		this.expirationDate = expirationDate;
	}

	public int getMaxSessions() {
		return maxSessions;
	}

	public void setMaxSessions(int maxSessions) {
		this.maxSessions = maxSessions;	
	}

	public Hashtable getEnvRoleMap() {
		return envRoleMap;
	}

	public void setEnvRoleMap(Hashtable envRoleMap) {
		this.envRoleMap = envRoleMap;
	}

	public TimePeriod[] getWorkingHours() {
		return workingHours;
	}

	public void setWorkingHours(TimePeriod[] workingHours) {
		// A null argument becomes an empty array, so a later set removes the WorkingHours property
		// instead of leaving it alone.
		if (workingHours != null) {
			this.workingHours = workingHours;
		} else  {
			this.workingHours = new TimePeriod[0];
		}
	}

	public void verify() throws UamsVerificationException {
		if(userID==null || userID.trim().equals("")) throw new UamsVerificationException("Illegal user id");
		if(fullName==null || fullName.trim().equals("")) throw new UamsVerificationException("User full name is missing for user "+userID);
		// setOperatorID changes nothing, so only get can put a negative value here, read from the
		// OperatorID property.
		if(operatorID<0) throw new UamsVerificationException("Illegal operator id for user "+userID);

		// With an expiration set (neither 0 nor -1) the effective date must be strictly earlier. For example,
		// effective 100 with expiration 100 fails.
		if(expirationDate!=0 && expirationDate!=-1 && effectiveDate>=expirationDate) throw new UamsVerificationException("Effective date is later than expiration date.");
	}

	public void setName(String name) {
		setUserID(name);
	}

	public String getName() {
		return getUserID();
	}

	public UamsObjectSpec getSpec() throws UamsException {
		return null;
	}

	/**
	 * Retrieve attributes of the specified user.
	 *
	 * @param object The user to which the attribute manipulation should apply
	 */
	public UamsObject get(UamsObject object) throws UamsIllegalArgumentException, UamsException {
		try {
			// Cleared so that a view reused for reading does not carry an earlier unlock request
			// into a later set.
			unlock=false;
			UamsUser user = (UamsUser)object;
			this.userID=user.getName();
			UamsCredential cred = user.getCredentials();

			credExpiration= cred instanceof UamsExpirableCredential ? ((UamsExpirableCredential) cred).getExpiration() : 0;
			Integer opId = (Integer) user.getProperty("OperatorID");
			operatorID= opId!=null ? opId.intValue() : 0;
			this.fullName=(String)user.getProperty("FullName");
			this.status=user.flagsToLong();
			this.workposition=(String)user.getProperty("Workposition");
			effectiveDate = user.getEffectiveDate();
			expirationDate=user.getExpiration();
			Integer ms=(Integer)user.getProperty("MaxSessions");
			// A missing property becomes -1, not the default 1, so writing this view back keeps
			// the user without a MaxSessions property.
			maxSessions= ms!=null ? ms.intValue() : -1;
			envRoleMap= new Hashtable();
			Enumeration roles = user.getRoles();
			while(roles.hasMoreElements()) { //collect env roles
				String role = (String)roles.nextElement();
				// "admin@prod" gives idx 5, item "admin" and env "prod". "@prod" (idx 0), "admin@"
				// (idx at the last index) and names without '@' are skipped. When two roles share
				// the text before '@', the later one wins.
				int idx = role.indexOf('@');
				if(idx <= 0 || idx >= (role.length()-1)) continue;
				String item = role.substring(0,idx);
				String env = role.substring(idx+1);
				envRoleMap.put(item,env);
			}

			// An empty map becomes null so that set leaves the user's roles alone rather than
			// removing all of them.
			if(envRoleMap.isEmpty()) envRoleMap = null;
		

		String wh=(String)user.getProperty("WorkingHours");
		if (wh!=null) {
			// The property is a ';'-separated list and each token is parsed by TimePeriod.
			// StringTokenizer skips empty tokens, so "a;;b" yields an array of 2.
			StringTokenizer tok = new StringTokenizer(wh,";");
			workingHours = new TimePeriod[tok.countTokens()];
			for (int i=0;tok.hasMoreTokens();i++) {
				workingHours[i]=new TimePeriod(tok.nextToken());
			}
		} else {
			workingHours = new TimePeriod[0];
		}

		} catch(Exception e) {
			// Any exception, including a ClassCastException when object is not a UamsUser, is
			// printed and rethrown with its nested message.
			String msg = UamsException.getNestedMessage(null,e);
			System.out.println(msg);
			throw new UamsOperationException(msg);
		}
		return this;
	}


	/**
	 * Set attributes for the specified user.
	 *
	 * @param object The user to which the attribute manipulation should apply
	 */
	public UamsObject set(UamsObject object) throws UamsIllegalArgumentException, UamsException  {
		try {
			UamsUser user = (UamsUser) object;
			if(this.userID!=null) user.setName(this.userID);
			if(operatorID!=0) user.setProperty("OperatorID",new Integer(operatorID));
			if (fullName!=null) user.setProperty("FullName", fullName);
			if (unlock) user.setBadLoginCount(0);
			if (status!=-1) {
				// -1L has all 64 bits set, so every existing flag is cleared before the stored
				// status is applied.
				user.clearFlags(-1l);
				user.setFlags(this.status);
				user.getUpdatedFlags(0); //clean updated flags
			}
			// Applied after the status step, so the clear-all above cannot wipe out the reset
			// flag.
			if (resetPassword) user.setFlags(UamsUser.CREDENTIAL_RESET);
			if (cred!=null) user.setCredentials(cred);
			if (workposition!=null) user.setProperty("Workposition", workposition);
			if (effectiveDate!=0 && effectiveDate!=-1) user.setEffectiveDate(effectiveDate);
			if(expirationDate!=-1) user.setExpiration(expirationDate);
			if(maxSessions!=-1)	user.setProperty("MaxSessions", new Integer(maxSessions));
			else {
				UamsProperties props = user.getProperties();
				if(props!= null && props.get("MaxSessions")!= null) props.remove("MaxSessions");
				user.setProperties(props);
			}
			if (envRoleMap!=null) {
				Object environment = null;
				Object appName = null;    
				String envName;
				String appNameStr;
				Enumeration roles = user.getRoles();
				// The role names are copied first, so no role is removed while the user's own
				// enumeration is still being walked.
				Vector removeRoles=new Vector();
				while(roles.hasMoreElements()) removeRoles.add(roles.nextElement());
				for(Iterator it=removeRoles.iterator();it.hasNext();) {
					user.removeRole((String)it.next());
				}
				// Rebuilds each role as key@value, the reverse of the split in get; "admin" mapped
				// to "prod" becomes "admin@prod".
				for (Enumeration enum2=envRoleMap.keys();enum2.hasMoreElements();) {
					envName =(String)enum2.nextElement();
					appNameStr=(String) envRoleMap.get(envName);
					user.addRole(envName+"@"+appNameStr);
				}
			}
			if (this.workingHours!=null) {
				if (workingHours.length!=0) {
				// Joins the periods with ';' in the form get parses back, so two periods give
				// "p1;p2".
				StringBuffer buf = new StringBuffer();
				boolean first=true;
				for (int i=0,n=workingHours.length;i<n;i++) {
					if (first) { first=false; } else { buf.append(";"); }
					buf.append(workingHours[i].encodeToString());
				}
				user.setProperty("WorkingHours",buf.toString());
				} else user.getProperties().remove("WorkingHours");
			}
		return user;
		} catch(Exception e) {
			String msg = UamsException.getNestedMessage(null,e);
			System.out.println(msg);
			throw new UamsOperationException(msg);
		}		
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("User{").append(USER_ID).append("=").append(userID).append(",")
		.append("OperatorID").append("=").append(operatorID).append(",")
		.append("FullName").append("=").append(fullName).append(",")
		.append("Workposition").append("=").append(workposition).append(",")
		.append(EFFECTIVE_DATE).append("=").append(new Date(effectiveDate)).append(",")
		.append("ExpirationDate").append("=").append(new Date(expirationDate)).append(",")
		.append("MaxSessions").append("=").append(maxSessions).append(",")
		.append("WorkingHours").append("=");
		buf.append("[");
		// A null array prints as "[]", the same as an empty one.
		int size = workingHours == null ? 0 : workingHours.length;
		for (int i = 0; i < size; i++) {
			if(i!=0)buf.append(";"); 
			buf.append(workingHours[i]);
		}
		buf.append("],");
		buf.append("EnvRoleMap").append("=").append(envRoleMap).append("}");		
		return buf.toString();
	}

	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies fields shallowly, so only workingHours gets its own array, which
		// still holds the same TimePeriod objects; envRoleMap and cred stay shared with the
		// original.
		ACMUserView obj=(ACMUserView)super.clone();
		if(workingHours != null) obj.workingHours = (TimePeriod[])workingHours.clone();
		return obj;
	}

}

package mellano.uams;

/**
 * Exceptional case in which object can not finish its main goal.
 */
public class UamsOperationException extends UamsException implements java.io.Serializable
{
  public static final transient int NO_ERROR = 0;
	/** Ошибка ввода/вывода. */
	public static final transient int IO_ERROR = 1;
	/** Ошибка при обмене с удаленным источником через JDBC. */
	public static final transient int JDBC_ERROR = 2;
	/** Отказ при обмене сообщениями. */
	public static final transient int COMMUNICATION_ERROR = 3;
	/** Объекты сделай неготовности начать исполнение своих функций. */
	public static final transient int INITIATION_ERROR = 4;
	/** Ошибка неопределнная. */
	public static final transient int UNKNOWN_ERROR = -1;

	protected int m_errorCode = UNKNOWN_ERROR;
	
	public UamsOperationException()
	{
		super();
	}

	public UamsOperationException(String in_msg)
	{
		super(in_msg);
	}

	public UamsOperationException(int in_errorCode)
	{
		super();
        m_errorCode = in_errorCode;
	}

	public UamsOperationException(int in_errorCode, String in_msg)
	{
		super(in_msg);
        m_errorCode = in_errorCode;
	}
	
    public int getErrorCode()
	{
		return m_errorCode;
	}
}

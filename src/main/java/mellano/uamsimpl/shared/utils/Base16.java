package mellano.uamsimpl.shared.utils;

/**
 * Base16 encoding/decoding implementation
 */
public class Base16
{
  /**
   * Digit index doubles as the nibble value, so encode emits uppercase hex only and decode accepts
   * uppercase only.
   */
  private static String ALPHABET="0123456789ABCDEF";

  /**
   * Encode a byte array into String
   * @param data data to encode
   * @return String containing the string representation of the data
   */
  public static String encode(byte data[])
  {
    // Each byte becomes exactly two characters; for example, byte 0xAF becomes "AF".
    StringBuffer sb=new StringBuffer(data.length*2);
    for (int i=0 ; i<data.length ; ++i)
    {
      // The byte is sign-extended here; the 0x0f masks below drop those extra bits, so -1 gives
      // "FF".
      int nb = data[i];
      sb.append(ALPHABET.charAt((nb>>4)&0x0f)).
        append(ALPHABET.charAt(nb&0x0f));
    }
    return sb.toString();		
  }

  /**
   * Decode a string representation into byte array
   * @param str the string to decode
   * @return byte array with decoded data or null in case of failure
   */
  public static byte[] decode(String str)
  {
    str = str.trim();
    int len=str.length();
    byte ret[] = new byte[str.length()/2];
    int index=0;
    int i=0;
    int c1,c2;
    for (;i<len-1;)
    {
      c1=ALPHABET.indexOf(str.charAt(i++));
      c2=ALPHABET.indexOf(str.charAt(i++));
      if (c1 == -1 || c2 == -1)
        return null;
      // c2 is below 16, so the XOR acts as OR; for example, "7F" gives (7<<4)^15 = 127.
      ret[index++]=(byte)((c1<<4)^c2);
    }
    // An odd-length string stops one character short and returns null.
    if (i != len)
      return null;
    return ret;
  }
}

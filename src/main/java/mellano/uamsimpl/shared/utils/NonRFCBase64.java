package mellano.uamsimpl.shared.utils;

import mellano.uams.UamsIllegalArgumentException;

/**
 * Base64 encoding/decoding without the line breaks of RFC 2045.
 */
public class NonRFCBase64
{
  /**
   * Encode a byte array into String
   * @param data data to encode
   * @return the base64 representation of the data, on one line
   */
  public static String encode(byte data[])
  {
    return java.util.Base64.getEncoder().encodeToString(data);
  }

  /**
   * Decode a base64 representation into byte array; line breaks are skipped.
   * @param str the string to decode
   * @return the decoded data
   * @throws UamsIllegalArgumentException if the string is not base64
   */
  public static byte[] decode(String str) throws UamsIllegalArgumentException
  {
    try
    {
      return java.util.Base64.getMimeDecoder().decode(str);
    }
    catch (IllegalArgumentException e)
    {
      throw new UamsIllegalArgumentException("Invalid base64 data: " + e.getMessage());
    }
    catch (NullPointerException e)
    {
      throw new UamsIllegalArgumentException("No base64 data.");
    }
  }
}

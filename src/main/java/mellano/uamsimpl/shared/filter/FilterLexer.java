/*
 * Splits an LDAP-style filter string into tokens, one per nextToken call, reading characters
 * through a BufferedReader. A single lookahead character in ch carries over between calls, so the
 * reader must be consumed only through nextToken, in input order. Each call returns the token kind
 * as an int and leaves the token's text in sval, plus nval or fval for numbers. The filter parsers
 * here drive it token by token.
 */
package mellano.uamsimpl.shared.filter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

public class FilterLexer
{
  /**
   * Token codes returned by nextToken. TOK_ERROR marks a malformed operator or a number that fails
   * to parse, and lexing can continue after it.
   */
  public static final int TOK_ERROR = -1;
  public static final int TOK_EOF   =  0;
  public static final int TOK_WORD  =  1;
  public static final int TOK_NUMBER=  2;
  public static final int TOK_FLOAT =  3;
  public static final int TOK_AND   = 10;
  public static final int TOK_OR    = 11;
  public static final int TOK_NOT   = 12;
  public static final int TOK_EQUAL = 13;
  public static final int TOK_APPROX= 14;
  public static final int TOK_GREATER=15;
  public static final int TOK_LESS  = 16;
  public static final int TOK_STAR  = 17;
  public static final int TOK_LPAREN= 18;
  public static final int TOK_RPAREN= 19;
  public static final int TOK_PRESENT=20;
  public static final int TOK_COLONS =21;
  public static final int TOK_DN     =22;
  public static final int TOK_GET    =23;

  public static final String WIDE_CHARS = ".*";

  /**
   * CH_EOF matches the -1 that Reader.read returns at end of input, so end of input can share the
   * switch with the character cases.
   */
  protected final int  CH_EOF    = -1;
  protected final char CH_TAB    = '\t';
  protected final char CH_NL     = '\n';
  protected final char CH_SPC    = ' ';
  protected final char CH_AND    = '&';
  protected final char CH_OR     = '|';
  protected final char CH_NOT    = '!';
  protected final char CH_EQUAL  = '=';
  protected final char CH_APPROX = '~';
  protected final char CH_GREATER= '>';
  protected final char CH_LESS   = '<';
  protected final char CH_STAR   = '*';
  protected final char CH_COLONS = ':';


  protected final char CH_LPAREN = '(';
  protected final char CH_RPAREN = ')';

  protected BufferedReader reader;
  /**
   * One-character lookahead. After every nextToken call it holds the first character not yet
   * consumed, which is why each branch reads one more character before it returns.
   */
  protected int            ch;
  /**
   * Set by both constructors so that the first nextToken call primes ch before it skips blanks.
   */
  protected boolean        first;
  protected StringBuffer   strbuf;

  /**
   * Results of the last token: sval holds its text for every kind but TOK_EOF, nval is set only
   * after TOK_NUMBER and fval only after TOK_FLOAT.
   */
  public String sval;
  public long   nval;
  public double fval;

  public FilterLexer(Reader in)
  {
    reader = new BufferedReader(in);
    first  = true;
  }

  public FilterLexer(Reader in, int buffSize)
  {
    reader = new BufferedReader(in, buffSize);
    first  = true;
  }

  /**
   * Skips spaces, tabs and newlines, then chooses the token by its first character. A carriage
   * return is not skipped and so begins or joins a word.
   */
  public int nextToken()
    throws IOException
  {
    int retVal = TOK_EOF;

    if (first)
    {
      ch    = reader.read();
      first = false;
    }

    while ( (ch == CH_SPC) ||
            (ch == CH_TAB) ||
            (ch == CH_NL)
          )
    {
      ch = reader.read();
    }

    switch (ch)
    {
      case CH_EOF:
        retVal = TOK_EOF;
        break;
      case CH_AND:
        retVal = TOK_AND;
        ch     = reader.read();
        sval   = String.valueOf(CH_AND);
        break;
      case CH_OR:
        retVal = TOK_OR;
        ch     = reader.read();
        sval   = String.valueOf(CH_OR);
        break;
      case CH_NOT:
        retVal = TOK_NOT;
        ch     = reader.read();
        sval   = String.valueOf(CH_NOT);
        break;
      case CH_EQUAL:
        // The mark lets the lexer step back after peeking two characters. "=*" followed by a blank
        // or ')' is the presence test, e.g. "(cn=*)" gives TOK_PRESENT. Otherwise, e.g. "(cn=*ab)"
        // or "=*" at end of input, the reader is reset to just after '=' so that '*' starts the
        // next word, "*ab".
        reader.mark(3);
        ch = reader.read();
        if (ch == CH_STAR)
        {
          ch = reader.read();
          if (!((ch == CH_TAB) ||
                (ch == CH_NL)  ||
                (ch == CH_SPC) ||
                (ch == CH_RPAREN)
               )
             )
          {
            reader.reset();
            ch     = reader.read();
            retVal = TOK_EQUAL;
            sval   = String.valueOf(CH_EQUAL);
          }
          else
          {
            // ch already holds the blank or ')' after '*', and the next call handles it.
            retVal = TOK_PRESENT;
            sval   = String.valueOf(CH_EQUAL) + String.valueOf(CH_STAR);
          }
        }
        else
        {
          retVal = TOK_EQUAL;
          sval   = String.valueOf(CH_EQUAL);
        }
        break;
      case CH_APPROX:
        // '~', '>' and '<' are valid only when followed by '='. Alone they yield TOK_ERROR, with
        // sval holding the single character and the character that follows left in ch.
        retVal = TOK_APPROX;
        ch     = reader.read();
        sval   = String.valueOf(CH_APPROX);
        if (ch == CH_EQUAL)
        {
          ch     = reader.read();
          retVal = TOK_APPROX;
          sval   = sval + String.valueOf(CH_EQUAL);
        }
        else
        {
          retVal = TOK_ERROR;
        }
        break;
      case CH_GREATER:
        retVal = TOK_GREATER;
        ch     = reader.read();
        sval   = String.valueOf(CH_GREATER);
        if (ch == CH_EQUAL)
        {
          ch     = reader.read();
          retVal = TOK_GREATER;
          sval   = sval + String.valueOf(CH_EQUAL);
        }
        else
        {
          retVal = TOK_ERROR;
        }
        break;
      case CH_LESS:
        retVal = TOK_LESS;
        ch     = reader.read();
        sval   = String.valueOf(CH_LESS);
        if (ch == CH_EQUAL)
        {
          ch     = reader.read();
          retVal = TOK_LESS;
          sval   = sval + String.valueOf(CH_EQUAL);
        }
        else
        {
          retVal = TOK_ERROR;
        }
        break;
      case CH_COLONS:
        // ":=" gives TOK_GET and ":dn" gives TOK_DN. ":d" not followed by 'n' is TOK_ERROR, and
        // ':' followed by anything else is returned as TOK_COLONS.
        retVal = TOK_COLONS;
        ch     = reader.read();
        sval   = String.valueOf(CH_COLONS);

        if (ch == CH_EQUAL)
        {
          ch     = reader.read();
          retVal = TOK_GET;
          sval   = sval + String.valueOf(CH_EQUAL);
        }
        else if (ch == 'd')
        {
          ch = reader.read();
          if (ch == 'n')
          {
            ch     = reader.read();
            retVal = TOK_DN;
            sval   = sval + "dn";
          }
          else
          {
            retVal = TOK_ERROR;
          }
        }
        break;
      case CH_LPAREN:
        retVal = TOK_LPAREN;
        ch     = reader.read();
        sval   = String.valueOf(CH_LPAREN);
        break;
      case CH_RPAREN:
        retVal = TOK_RPAREN;
        ch     = reader.read();
        sval   = String.valueOf(CH_RPAREN);
        break;
      // A sign or digit starts a number attempt: digits, then an optional '.' and fractional
      // digits. A lone "-" followed by a blank reaches Long.parseLong("-"), fails, and yields
      // TOK_ERROR.
      case '+':
      case '-':
      case '0':
      case '1':
      case '2':
      case '3':
      case '4':
      case '5':
      case '6':
      case '7':
      case '8':
      case '9':
        strbuf = new StringBuffer();
        boolean isDouble = false;
        boolean isEnd    = false;
        strbuf.append( (char)ch );
        ch = reader.read();

        while ( (0x30 <= ch) && (ch <= 0x39) )
        {
          strbuf.append( (char)ch );
          ch = reader.read();
        }

        if (ch == '.')
        {
          strbuf.append( (char)ch );
          ch = reader.read();

          while ( (0x30 <= ch) && (ch <= 0x39) )
          {
            strbuf.append( (char)ch );
            ch = reader.read();
          }
          // A trailing dot still counts, e.g. "7." becomes TOK_FLOAT with fval 7.0.
          isDouble = true;
        }

        // The text counts as a number only when followed by a blank, ')' or end of input; anything
        // else, e.g. "12ab", continues as a word.
        if ( (ch == CH_EOF)    ||
             (ch == CH_TAB)    ||
             (ch == CH_NL) ||
             (ch == CH_SPC)    ||
             (ch == CH_RPAREN)
           )
        {
          isEnd = true;
        }

        if (isEnd)
        {
          retVal = TOK_NUMBER;
          sval   = strbuf.toString();
          try
          {
            if (isDouble)
            {
              retVal = TOK_FLOAT;
              fval   = Double.valueOf(strbuf.toString()).doubleValue();
            }
            else
            {
              retVal = TOK_NUMBER;
              // A value beyond the long range, e.g. twenty nines, throws NumberFormatException and
              // becomes TOK_ERROR.
              nval   = Long.parseLong(strbuf.toString());
            }
          }
          catch (NumberFormatException e)
          {
            retVal = TOK_ERROR;
          }
        }
        else
        {
          // The word keeps the characters already read and takes everything up to the next
          // operator character or parenthesis, blanks included, so "12ab cd)" gives the word "12ab
          // cd".
          retVal = TOK_WORD;

          while ( (ch != CH_EOF)     &&
                  (ch != CH_EQUAL)   &&
                  (ch != CH_APPROX)  &&
                  (ch != CH_GREATER) &&
                  (ch != CH_LESS)    &&
                  (ch != CH_LPAREN)  &&
                  (ch != CH_RPAREN)  &&
                  (ch != CH_AND)     &&
                  (ch != CH_OR)      &&
                  (ch != CH_NOT)     &&
                  (ch != CH_COLONS)
                )
          {
            strbuf.append( (char)ch );
            ch = reader.read();
          }
          sval = strbuf.toString().trim();
        }
        break;
      default:
        // Any other character starts a word that runs until end of input, a comparison sign, '&',
        // '|', '!', ':' or a parenthesis. Inner blanks and '*' stay and only the ends are trimmed,
        // so "(cn=John *)" yields the word "John *".
        strbuf = new StringBuffer();
        strbuf.append( (char)ch );
        ch    = reader.read();
        retVal = TOK_WORD;

        while (  (ch != CH_EOF)     &&
                 (ch != CH_EQUAL)   &&
                 (ch != CH_APPROX)  &&
                 (ch != CH_GREATER) &&
                 (ch != CH_LESS)    &&
                 (ch != CH_LPAREN)  &&
                 (ch != CH_RPAREN)  &&
                 (ch != CH_AND)     &&
                 (ch != CH_OR)      &&
                 (ch != CH_NOT)     &&
                 (ch != CH_COLONS)
              )
        {
          strbuf.append( (char)ch );
          ch = reader.read();
        }
        sval = strbuf.toString().trim();

        break;
    }
    return retVal;
  }
}

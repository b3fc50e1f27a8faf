/*
 * Writes log records in ELFF layout to a series of size-limited files. Each file starts with a
 * version, date and field-name header, followed by one tab-separated line per record. Files are
 * named directory, separator, base name, index, dot, extension. openLogFile uses the first index
 * whose file is empty (it writes a new header) or still below the limit (it appends). write builds
 * a line from the columns in m_storageInfo; under the writer's lock it pads the current file up to
 * the limit and moves to the next index when the line would not fit. m_currentSize counts the
 * characters written to the open file.
 */
package mellano.uamsimpl.server.log.file.elff;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uamsimpl.server.log.LogFormatter;
import mellano.uamsimpl.server.log.LogWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 *   This class implements the ELFF log file "writer" used by ElffLogService.
 */
public class ElffFileWriter implements LogWriter {

    public final static char    VERSION_DELIMITER    = '.';
    public final static char    DATE_DELIMITER        = '-';
    public final static char    TIME_DELIMITER        = ':';
    public final static char    FIELD_DELIMITER    = '\t';
    public final static char    RECORD_DELIMITER      = '\n';

    /**
     * The number of file indexes tried in one open; after that many, opening fails.
     */
    public final static int     MAX_OPEN_TRY         = 10000;

    /**
     * Added to m_currentSize after each newLine, because BufferedWriter.newLine writes the
     * platform line separator.
     */
    public static final int     LINE_SEPARATOR_SIZE  = System.getProperty("line.separator").length();

    public static final String  ELFF_TITLE_VERSION   = "#Version: 1.0";
    public static final String  ELFF_TITLE_DATE      = "#Date: ";
    public static final String  ELFF_TITLE_FIELDS    = "#Fields: ";

    private long                m_maxSize;
    private long                m_currentSize;

    private BufferedWriter        m_outStream;
    
    private String              m_fileName;
    private String              m_dirName;
    private int                 m_index;
    private String              m_extension;
    /**
     * Array order is column order: write asks the formatter for value i of column i, and the
     * header lists the names in the same order.
     */
    ElffEntryInfo[]             m_storageInfo;

    /**
     * Header and record dates and times are all in GMT.
     */
    TimeZone          m_GMTZone = TimeZone.getTimeZone("GMT");

    /**
     * Arguments are trimmed, so none may be null. The first usable file is opened here, so an
     * unusable directory or file fails construction.
     */
    public ElffFileWriter(String dirName,
                          String fileName,
                          long maxSize,
                          String ext,
                          ElffEntryInfo[] si) throws UamsOperationException {
        m_dirName = dirName.trim();
        m_fileName  = fileName.trim();
        m_maxSize = maxSize;
        m_index = 0;
        m_extension = ext.trim();
        m_storageInfo = si;
        openLogFile();
    }

    protected void openLogFile() throws UamsOperationException {
        {
            // A missing directory is created along with its parents, and a path that exists but is
            // not a directory is refused.
            File f = new File(m_dirName);
            if (f.exists()) {
                if (f.isDirectory()==false) {
                    throw new UamsOperationException("Invalid directory path : "+f.getPath());
                }
            }
            else {
                try {
                    // mkdirs also creates any missing parent directories.
                    if (f.mkdirs()==false && f.isDirectory()==false) {
                        throw new UamsOperationException("Can't create a new directory "+f.getPath());
                    }
                }
                catch (SecurityException e) {
                    throw new UamsOperationException("Can't create a new directory "+f.getPath()+" : "+ e.getMessage());
                }
            }
        }

        // Starts from the current m_index, so after a roll the search continues from the next file
        // instead of index 0. Example: with base name uams, extension log and a full uams0.log,
        // the loop tries uams1.log next.
        for (int i = 0; i < MAX_OPEN_TRY; i++) {
            String fullFileName = getFullFileName();
            try {
                File f = new File(fullFileName);
                if(f.exists()==false) {
                    f.createNewFile(); // otherwise canWrite will not work
                }

                // A file without write permission throws at once rather than moving on to the next
                // index.
                if (f.canWrite()==false) {
                    throw new UamsOperationException("<<< UAMS >>> Access denined: no write permission for "+f.getPath()+" file.");
                }

                long currentSize;
                // An empty file is opened for writing and gets a new header. A non-empty file
                // below the limit is opened for appending, and its length becomes the starting
                // size. A file at or above the limit falls through to the next index.
                if((currentSize = f.length()) == 0) {
                    m_outStream = new BufferedWriter(new FileWriter(f));
                    m_currentSize = 0;
                    writeTitle();
                    return;
                }
                else {
                    if (currentSize < m_maxSize) {
                        m_outStream = new BufferedWriter(new FileWriter(fullFileName, true));
                        m_currentSize = currentSize;
                        return;
                    }
                }
            }
            catch(IOException e){
                // An I/O failure is printed and the next index is tried.
                System.out.println("ElffWriter: Couldn't open log file: " + fullFileName + ". Reason: " + e.getMessage());
                e.printStackTrace();
            }
            m_index++;
        }
        // Once every try has failed, no stream is left open.
        m_outStream = null;
        throw new UamsOperationException("Maximal number of open log file is reached");
    }

    protected void closeLogFile() throws UamsOperationException {
        try {
            // A null stream is skipped, so a second close does nothing.
            if(m_outStream != null) {
                m_outStream.flush();
                m_outStream.close();
                m_outStream = null;
            }
        }
        catch(IOException e) {
            throw new UamsOperationException(UamsException.getNestedMessage(e));
        }
    }

    protected String getFullFileName(){
        // Example: directory logs, base name uams, index 2 and extension log give logs, the
        // separator, then uams2.log.
        return new StringBuffer(m_dirName)
            .append(File.separator)
            .append(m_fileName).append(m_index).append('.').append(m_extension)
            .toString();
    }

    private void writeTitle() throws IOException {
        writeVersion();
        writeDate();
        writeFields();
	// The header is flushed at once, so a new file holds it even if no record follows.
	m_outStream.flush();
    }

    private void  writeVersion() throws IOException {
        m_outStream.write(ELFF_TITLE_VERSION);
        m_outStream.newLine();
        m_currentSize += ELFF_TITLE_VERSION.length() + LINE_SEPARATOR_SIZE;
    }

    private String getDate(Calendar cal) {
        // Calendar.MONTH is zero-based, hence the increment. Month and day are padded to two
        // digits, so month 3 and day 7 become 03 and 07.
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH);
        month++;
        StringBuffer buf = new StringBuffer();
        buf
            .append(cal.get(Calendar.YEAR))
            .append(DATE_DELIMITER)
            .append(month < 10 ? "0" : "")
            .append(month)
            .append(DATE_DELIMITER)
            .append(day < 10 ? "0" : "")
            .append(cal.get(Calendar.DAY_OF_MONTH))
            ;
        return buf.toString();
    }

    private String getTime(Calendar cal) {
        // Each part is padded to two digits: hour 9, minute 5, second 0 gives 09:05:00.
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int m = cal.get(Calendar.MINUTE);
        int s = cal.get(Calendar.SECOND);
        StringBuffer buf = new StringBuffer();
        buf
            .append(h < 10 ? "0" : "")
            .append(h)
            .append(TIME_DELIMITER)
            .append(m < 10 ? "0" : "")
            .append(m)
            .append(TIME_DELIMITER)
            .append(s < 10 ? "0" : "")
            .append(s)
            ;
        return buf.toString();
    }


    private void writeDate() throws IOException {
        // The header date is the current moment in GMT, written as the date, a space, then the
        // time.
        Calendar cal = Calendar.getInstance(m_GMTZone);
        StringBuffer buf = new StringBuffer();
        buf
            .append(ELFF_TITLE_DATE)
            .append(getDate(cal))
            .append(" ")
            .append(getTime(cal))
            ;
        String str = buf.toString();
        m_outStream.write(str);
        m_outStream.newLine();
        m_currentSize += str.length() + LINE_SEPARATOR_SIZE;
    }

    private void  writeFields() throws IOException {
        StringBuffer ofb = new StringBuffer(ELFF_TITLE_FIELDS);
        // Each name is followed by a space, the last one included.
        for (int i = 0; i < m_storageInfo.length; i++) {
            ofb.append(m_storageInfo[i].getName()).append(' ');
        }
        String str = ofb.toString();
        m_outStream.write(str);
        m_outStream.newLine();
        m_currentSize += str.length() + LINE_SEPARATOR_SIZE;
    }

    public void write(LogFormatter formatter) throws UamsOperationException  {
        // One GMT calendar is reused for the DATE and TIME columns of this record. The line is
        // built outside the lock, so only the size check, roll and append are serialized.
        Calendar cal = new GregorianCalendar(m_GMTZone);
        StringBuffer ofb = new StringBuffer();
        for (int i = 0; i < m_storageInfo.length; i++) {
            try {
                switch(m_storageInfo[i].getType()) {

                case ElffEntryInfo.INTEGER: {
                    ofb.append(formatter.getLong(i));
                    break;
                }

                case ElffEntryInfo.FIXED: {
                    ofb.append(formatter.getDouble(i));
                    break;
                }

                case ElffEntryInfo.URI: {
                    ofb.append(formatter.getString(i));
                    break;
                }

                case ElffEntryInfo.DATE: {
                    // DATE and TIME columns read a millisecond timestamp from the formatter.
                    cal.setTime(new Date(formatter.getLong(i)));
                    ofb.append(getDate(cal));
                    break;
                }

                case ElffEntryInfo.TIME: {
                    cal.setTime(new Date(formatter.getLong(i)));
                    ofb.append(getTime(cal));
                    break;
                }

                case ElffEntryInfo.STRING: {                    
                    // The value is quoted and each embedded double quote is doubled, so a"b is
                    // written as "a""b".
                    String str = formatter.getString(i);
                    ofb.append('"');
                    for(int j = 0, lim = str.length(); j < lim; ++j) {
                        char c;
                        ofb.append(c = str.charAt(j));
                        if(c == '"') {
                            ofb.append(c);
                        }
                    }
                    ofb.append('"');
                    break;
                }
                

                case ElffEntryInfo.TEXT: {
                    // Text is cut at its first tab so it cannot split the column: abc, tab, def
                    // gives abc. An empty string is written as -, and text that starts with a tab
                    // becomes - through the catch below.
                    String str = formatter.getString(i);
                    int index;
                    if((index = str.indexOf('\t')) == -1) {
                        if(str.length() == 0) {
                            ofb.append('-');
                        }
                        ofb.append(str);
                    }
                    else if(index == 0) {
                        throw new UamsIllegalArgumentException();
                    }
                    else {
                        ofb.append(str.substring(0, index));
                    }
                    break;
                }

                case ElffEntryInfo.NAME: {
                    // The value must start with a letter. Copying stops at the first character
                    // that is neither a letter nor a dot, so "host.local-1" is written as
                    // host.local; an empty value or a non-letter start becomes -.
                    String str = formatter.getString(i);
                    int lim;
                    if((lim = str.length()) == 0) {
                        throw new UamsIllegalArgumentException();
                    }
                    char c;
                    if(Character.isLetter(c = str.charAt(0)) == false) {
                        throw new UamsIllegalArgumentException();
                    }
                    ofb.append(c);
                    for(int j = 1; j < lim; ++j) {
                        if((Character.isLetter(c = str.charAt(j)) == false) && (c != '.')) {
                            break;
                        }
                        ofb.append(c);
                    }
                    break;
                }


                case ElffEntryInfo.ADDRESS: {
                    // The value must start with a digit; digits, dots and colons are then kept up
                    // to the first other character, so "12.3:4x" yields 12.3:4.
                    String str = formatter.getString(i);
                    int lim;
                    if((lim = str.length()) == 0) {
                        throw new UamsIllegalArgumentException();
                    }
                    char c;
                    if(Character.isDigit(c = str.charAt(0)) == false) {
                        throw new UamsIllegalArgumentException();
                    }
                    ofb.append(c);
                    for(int j = 1; j < lim; ++j) {
                        if((Character.isDigit(c = str.charAt(j)) == false) && (c != '.') && (c != ':')) /* i.e., use break rather than throw new UamsIllegalArgumentException() */ {
                            break;
                        }
                        ofb.append(c);
                    }
                    break;
                }

                // An unknown type adds nothing, which leaves the column empty.
                default:
                    ;
                }
            }
            catch (UamsIllegalArgumentException e) {
                // A field rejected with UamsIllegalArgumentException is written as -, and the
                // record is still written. Every column, the last one included, ends with a tab.
                ofb.append('-');
            }
            ofb.append(FIELD_DELIMITER);
        }

        synchronized(this) {
            try {
                String str = ofb.toString();
                int sz = str.length();
                // Example: limit 1024, current size 1000, line length 30. Since 1030 exceeds the
                // limit, 24 spaces fill the file to 1024, and openLogFile then treats it as full
                // and moves on to the next index.
                if((m_currentSize + sz) > m_maxSize) {
                    long pos = m_currentSize; // i.e., load - do not access the current size field at each iteration
                    for(; pos < m_maxSize; ++pos) {
                        m_outStream.write(' '); // this is a prudence in order not to corrupt the ELFF format at the end of the file
                    }
                    closeLogFile();
                    openLogFile();
                }
                m_outStream.write(str);
                m_outStream.newLine();
                m_outStream.flush();
                // Adds the separator length so the count matches what newLine wrote.
                m_currentSize += sz + LINE_SEPARATOR_SIZE;
            }
            catch (Exception e) {
                // Any failure here, a failed roll included, is rethrown as UamsOperationException.
                throw new UamsOperationException(UamsException.getNestedMessage("Write log record error", e));
            }
        }
    }
}

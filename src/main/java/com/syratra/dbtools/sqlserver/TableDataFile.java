/*
 * Reads a table's data file as a stream of tokens and hands it out as an Iterator of rows, each a
 * map from column name to string value. getOneRecord takes one value per column in the order of
 * the table definition. hasNext buffers a record in the record field and next hands it over. The
 * same result map is cleared and refilled for every record, so a caller must copy a row before
 * asking for the next one.
 */
package com.syratra.dbtools.sqlserver;

import java.io.FileReader;
import java.io.StreamTokenizer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TableDataFile implements Iterator
{
    private Map result = new HashMap();
    private TableStruct tableStruct = null;
    private StreamTokenizer parse = null;
    private FileReader reader = null;
    private Map record = null;
    /**
     * Type of the previous token, kept so that an empty value between two commas can be detected.
     */
    private int last = 0;

    public TableDataFile(String fileName, TableStruct tableStruct)
    {
        initTokenParser(fileName);
        this.tableStruct = tableStruct;
    }

    private void initTokenParser(String fileName)
    {
        try
        {
            reader = new FileReader(fileName);
            parse = new StreamTokenizer(reader);
            // After resetSyntax every character is an ordinary token, so commas and line breaks
            // come back as single-character tokens; only spaces and tabs are skipped.
            parse.resetSyntax();
            parse.parseNumbers();
            parse.whitespaceChars(32, 32);
            parse.whitespaceChars(9, 9);
            parse.wordChars('a','z');
            parse.wordChars('A', 'Z');
            parse.quoteChar('"');
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public Iterator getData(String condition)
    {
        return this;
    }

    private Map getOneRecord()
    {
        result.clear();
        String value;
        for(Iterator iter = tableStruct.fields.iterator(); iter.hasNext();)
        {
            FieldStruct tableField = (FieldStruct) iter.next();
            value = getFieldValue();
            // A missing value ends the record, so a file that runs out partway through a row drops
            // that partial row and returns null.
            if(value == null)
                return null;
            else
                result.put(tableField.getName(), value);
        }
        return result;
    }

    private String getFieldValue()
    {
        try
        {
            String result = null;
            // Once end of file has closed the reader, every later call returns null here without
            // touching the tokenizer.
            if(reader == null)
                return null;
            while(result == null)
            {
                // A number comes back as a double, so 12 in the file is stored as "12.0". A quoted
                // string is trimmed. Any other token yields no value and the loop reads on, except
                // that a token directly after a comma, such as a second comma or a line break,
                // yields "0".
                int type = parse.nextToken();
                if(type == StreamTokenizer.TT_EOF)
                {
                    // Closing and clearing the reader at end of file makes hasNext report false
                    // from then on.
                    reader.close();
                    reader = null;
                    return null;
                }
                else if(type == StreamTokenizer.TT_NUMBER)
                    result = Double.toString(parse.nval);
                else if(type == StreamTokenizer.TT_WORD)
                    result = parse.sval;
                else if(type == '"')
                    result = parse.sval.trim();
                // 两个逗号之间没有值时按 0 处理
                else if(last == ',')
                    result = "0";
                last = type;
            }

            return result;
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public boolean hasNext()
    {
        // A call reads a whole record only when none is pending. next returns the pending record and
        // reads one itself only when none is pending.
        if(record == null)
            record = getOneRecord();
        // This is false only when no complete record is left, because getOneRecord returns null
        // both at end of file and on a partial row.
        if(record != null)
            return true;
        else
            return false;
    }

    /**
     * Skips records that isTrue rejects and returns the first one it accepts, or null once the
     * data runs out.
     */
    public Map getOneRecord(String condition)
    {
        Map record = getOneRecord();
        while(record != null)
        {
            if(isTrue(record, condition))
                return record;
            record = getOneRecord();
        }
        return null;
    }

    private boolean isTrue(Map record, String condition)
    {
        return true;
    }

    public Object next()
    {
        // This lets next work without a preceding hasNext; past the end it returns null rather
        // than throwing.
        if(record == null)
            hasNext();
        Object current = record;
        // Clearing the pending record makes the following hasNext read a fresh one.
        record = null;
        return current;
    }

    public void remove()
    {
    }
}

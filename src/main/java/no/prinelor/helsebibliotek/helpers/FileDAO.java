/*
 * Persists calculation Records as a sequence of serialized Java objects in one private app file.
 * createRecord reads the whole list through getRecordsAll, puts the new record at the front, trims
 * the list to at most three and rewrites the file from scratch, so the file keeps the newest
 * records first. A read or write failure is logged and swallowed, so a missing or unreadable file
 * yields an empty list.
 */
package no.prinelor.helsebibliotek.helpers;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import no.prinelor.helsebibliotek.workflow_state.Record;

public class FileDAO
{
    private static String FILE_NAME = "LegemiddelUtregning.bin";
    /**
     * Limit on stored records; createRecord keeps the list at or below this size.
     */
    private static int MAX_RECORDS = 3;

    public static ArrayList<Record> getRecordsAll(Context context)
    {
        ArrayList<Record> records = new ArrayList<Record>();
        FileInputStream fis = null;
        try
        {
            fis = context.openFileInput(FILE_NAME);
            ObjectInputStream ois = new ObjectInputStream(fis);
            Record record;
            while ((record = (Record)ois.readObject()) != null)
            {
                records.add(record);
            }
            ois.close();
        }
        catch (Exception e)
        {
            Log.e("Legemiddelutregning", "FAiled to load calculations", e);
        }
        finally
        {
            // The loop above always ends in the catch, past ois.close(), so the file is closed here.
            try { if (fis != null) fis.close(); } catch (Exception e) {}
        }

        return records;
    }

    public static void createRecord(Context context, Record record)
    {
        try
        {
            ArrayList<Record> records = getRecordsAll(context);

            // Example: with [A, B, C] stored and new record D, index 2 (C) is removed and D goes
            // to the front, giving [D, A, B].
            if(records.size() >= MAX_RECORDS)
            {
                records.remove(MAX_RECORDS - 1);
            }

            records.add(0, record);

            FileOutputStream fos = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            for(int i = 0; i < records.size(); i++)
            {
                oos.writeObject(records.get(i));
            }
            oos.flush();
            oos.close();
        }
        catch (Exception e)
        {
            Log.e("Legemiddelutregning", "FAiled to store calculations", e);
        }
    }
}

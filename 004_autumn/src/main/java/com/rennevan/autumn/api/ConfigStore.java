/*
 * Keeps nine string settings in memory and mirrors them in a MIDP record store named "config", one
 * record per slot, with record id equal to slot index plus one. The constructor sets defaults,
 * then loads the store; if it does not hold exactly nine records, it is deleted and rebuilt from
 * the defaults so ids match slots. setValue updates memory first, then overwrites that single
 * record.
 */
package com.rennevan.autumn.api;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class ConfigStore
{

    private int slotCount = 9;
    private String[] values = null;

    private String storeName = "config";

    /**
     * Slot indexes range from 0 to 8; KEY_SCORE_C takes 5 and KEY_SCORE_B takes 6.
     */
    public final static int KEY_FIRST  = 0;
    public final static int KEY_USER   = 1;
    public final static int KEY_SOUND  = 2;

    public final static int KEY_MODE   = 3;
    public final static int KEY_SCORE_A  = 4;
    public final static int KEY_SCORE_B  = 6;
    public final static int KEY_SCORE_C  = 5;

    public final static int KEY_BEST   = 7;
    public final static int KEY_LAST   = 8;

    public ConfigStore()
    {
        values = new String[slotCount];
        for (int i=0;i<slotCount; i++)
        {
            values[i] = "";
            // Score slots start as "-1", while every other slot starts empty.
            if (i == KEY_SCORE_A || i == KEY_SCORE_B || i == KEY_SCORE_C) {values[i] = "-1";}
        }
        loadAll();
    }

    public String getValue(int _index)
    {
        // No bounds check: an index outside 0..8 throws ArrayIndexOutOfBoundsException.
        return values[_index];
    }

    private void closeStore(RecordStore _rs)
    {
        if (_rs != null)
        {
            try
            {
                _rs.closeRecordStore();
            }
            catch (RecordStoreNotOpenException e){}
            catch (RecordStoreException e){}
        }
    }

    private void loadAll()
    {
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(storeName, true);

            if (rs.getNumRecords() == slotCount)
            {
                // Record ids run from 1 to 9, so record i fills values[i-1].
                for (int i=1; i<=slotCount; i++)
                {
                    byte[] b = rs.getRecord(i);
                    if (b != null)
                    {
                        values[i-1] = new String(b);
                    }
                    else
                    {
                        values[i-1] = "";
                        // A record with no data leaves a score slot at "0" instead of the
                        // constructor's "-1".
                        if (i-1 == KEY_SCORE_A || i-1 == KEY_SCORE_B || i-1 == KEY_SCORE_C) {values[i-1] = "0";}
                    }
                }
            }
            else
            {
                // store missing or incomplete: write the defaults
                closeStore(rs);
                rs = null;
                // The old store is deleted first because addRecord appends; otherwise the rewrite
                // would leave more than nine records and the next load would reset everything
                // again.
                RecordStore.deleteRecordStore(storeName);
                saveAll();
            }
        }
        catch (RecordStoreException e)
        {
            // On failure, slots not yet read keep their defaults.
            e.printStackTrace();
        }
        finally
        {
            closeStore(rs);
        }
    }

    private void saveAll()
    {
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(storeName, true);

            byte[] b = null;
            for (int i=1; i<=slotCount; i++)
            {
                b = values[i-1].getBytes();
                rs.addRecord(b, 0, b.length);
            }
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeStore(rs);
        }
    }

    public void setValue(String _data, int _index)
    {
        RecordStore rs = null;
        try
        {
            // Memory changes even if the store write below fails.
            values[_index] = _data;
            rs = RecordStore.openRecordStore(storeName, true);

            byte[] b = null;

            b = _data.getBytes();
            rs.setRecord(_index + 1, b, 0, b.length);
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeStore(rs);
        }
    }

}

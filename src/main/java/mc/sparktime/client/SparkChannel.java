/*
 * Finds the APK Signing Block in the installed package file and returns the value stored under
 * SPARK_ID as a trimmed UTF-8 string. read locates the end-of-central-directory record in the
 * file's tail, takes the central directory offset from it, checks the 16-byte magic just before
 * that offset, then reads the block size and walks the ID-value pairs. readU32 and readU64 decode
 * little-endian fields. Any failed check, missing pair or exception gives null.
 */
package mc.sparktime.client;

import android.content.Context;
import android.util.Log;

import java.io.RandomAccessFile;

/**
 * Читает адрес сервера из APK Signing Block.
 *
 * APK = [архив][блок][ЦД][EOCD]: ищем EOCD с конца, берём смещение ЦД, перед ним лежат размер блока
 * и 16 байт магии; внутри блока пары [8: uint64 длина][4: id][значение].
 */
final class SparkChannel
{
    private static final String TAG = "SparkBootstrap";

    private static final int SPARK_ID = 0x53504B54;
    private static final byte[] MAGIC = {
        'A','P','K',' ','S','i','g',' ','B','l','o','c','k',' ','4','2'
    };

    private SparkChannel() {}

    /** Адрес из блока подписи (host или host:port), либо null, если блока или записи нет. */
    static String read(Context context)
    {
        RandomAccessFile raf = null;
        try
        {
            String sourceDir = context.getApplicationInfo().sourceDir;
            raf = new RandomAccessFile(sourceDir, "r");
            long size = raf.length();
            // The record is 22 bytes plus a comment of at most 0xFFFF bytes, so this many tail
            // bytes always contain it; a 10,000-byte file is read whole from offset 0.
            int tailLen = (int) Math.min(size, 22 + 0xFFFF);
            byte[] tail = new byte[tailLen];
            raf.seek(size - tailLen);
            raf.readFully(tail);

            // EOCD ищется с конца (комментарий до 0xFFFF), маркер 50 4B 05 06
            int eocd = -1;
            // Starting 22 bytes before the end keeps i+3 and the offset field at eocd+16..19
            // inside tail; a tail shorter than 22 bytes skips the loop.
            for (int i = tailLen - 22; i >= 0; i--)
            {
                if ((tail[i] & 0xFF) == 0x50 && (tail[i + 1] & 0xFF) == 0x4B &&
                        (tail[i + 2] & 0xFF) == 0x05 && (tail[i + 3] & 0xFF) == 0x06)
                {
                    eocd = i;
                    break;
                }
            }
            if (eocd < 0)
                return null;

            long cdOffset = readU32(tail, eocd + 16);
            // магия блока стоит прямо перед ЦД, перед ней размер блока (24 байта назад)
            if (cdOffset < 32 || cdOffset > size)
                return null;
            byte[] magic = new byte[16];
            raf.seek(cdOffset - 16);
            raf.readFully(magic);
            if (!bytesEqual(magic, MAGIC))
                return null;

            byte[] sizeBuf = new byte[8];
            raf.seek(cdOffset - 24);
            raf.readFully(sizeBuf);
            long blockSize = readU64(sizeBuf, 0);
            // The stored size counts everything after the leading size field, so cdOffset 1000 and
            // blockSize 200 give start 792, with pairs from 800 up to 976.
            long start = cdOffset - 8 - blockSize; // начало блока (первое поле размера)
            if (start < 0)
                return null;

            long p = start + 8; // мимо заголовка
            long end = cdOffset - 24; // до размера в конце
            // The 12-byte pair head (length plus id) must fit before the trailing size field.
            while (p + 12 <= end)
            {
                byte[] head = new byte[12];
                raf.seek(p);
                raf.readFully(head);
                long vlen = readU64(head, 0);
                int id = (int) readU32(head, 8);
                // vlen includes the 4-byte id, so below 4 is malformed, and the pair must end
                // before the central directory; a negative vlen from readU64 also fails here.
                if (vlen < 4 || p + 8 + vlen > cdOffset)
                    return null;
                if (id == SPARK_ID)
                {
                    int dlen = (int) (vlen - 4);
                    if (dlen <= 0 || dlen > 512)
                        return null;
                    byte[] data = new byte[dlen];
                    raf.seek(p + 12);
                    raf.readFully(data);
                    return new String(data, "UTF-8").trim();
                }
                // Skips the 8-byte length field plus vlen.
                p += 8 + vlen;
            }
            return null;
        }
        catch (Throwable t)
        {
            Log.w(TAG, "канал из подписи не прочитался", t);
            return null;
        }
        finally
        {
            if (raf != null)
                try { raf.close(); } catch (Throwable ignored) {}
        }
    }

    private static long readU32(byte[] b, int o)
    {
        // Masking with 0xFFL keeps bytes unsigned, so the result stays in 0..4294967295.
        return (b[o] & 0xFFL) | ((b[o + 1] & 0xFFL) << 8) | ((b[o + 2] & 0xFFL) << 16) | ((b[o + 3] & 0xFFL) << 24);
    }

    private static long readU64(byte[] b, int o)
    {
        long r = 0;
        for (int i = 0; i < 8; i++)
            r |= (b[o + i] & 0xFFL) << (8 * i);
        return r;
    }

    private static boolean bytesEqual(byte[] a, byte[] b)
    {
        if (a.length != b.length)
            return false;
        for (int i = 0; i < a.length; i++)
            if (a[i] != b[i])
                return false;
        return true;
    }
}

/*
 * Decodes little-endian 32-bit ints and floats from a byte buffer and builds Android Point, Rect,
 * Matrix and colour values from them. Each reader takes a start index and needs 4 bytes per value
 * from there.
 */
package com.pelronix.embedded;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

public class PxDrawUtil {
    /**
     * Shared scratch array that each SetMatrix call fills before copying it into the Matrix.
     */
    public static float[] sMatrix = new float[9];

    /**
     * data[index] is the lowest byte; each mask clears the sign-extension bits a negative byte
     * spreads upward before the next byte is ORed in, then the bits are read as an IEEE float.
     */
    public static float GetFloat(byte[] data,int index)
    {
        int l;
        l = (int) data[index];
        l &= 0xff;
        l |= ((int) data[index+1] << 8);
        l &= 0xffff;
        l |= ((int) data[index+2] << 16);
        l &= 0xffffff;
        l |= ((int) data[index+3] << 24);
        return Float.intBitsToFloat(l);
    }

    /**
     * True as soon as any two of the first nLen entries differ; an nLen of 0 or 1 gives false.
     */
    public static boolean HasDiffElement(int [] dst ,int nLen)
    {
        int a =0;

        for(int i = 0;i<nLen;i++){
            a = dst[i];
            for (int j=i+1;j<nLen;j++){
                if(a != dst[j])
                    return true;
            }
        }

        return false;
    }

    /**
     * True when any value repeats among the first nLen entries; an nLen of 0 or 1 gives false.
     */
    public static boolean HasSameElement(int [] dst ,int nLen)
    {
        int a =0;

        for(int i = 0;i<nLen;i++){
            a = dst[i];
            for (int j=i+1;j<nLen;j++){
                if(a == dst[j])
                    return true;
            }
        }

        return false;
    }

    /**
     * The six floats f0 to f5 go to positions 0, 3, 1, 4, 2, 5, so the first row is f0, f2, f4 and
     * the second is f1, f3, f5; the last row is fixed at 0, 0, 1.
     */
    public static void SetMatrix(Matrix mtx,byte []data,int index)
    {
        sMatrix[0] = GetFloat(data,index);
        index += 4;
        sMatrix[3] = GetFloat(data,index);
        index += 4;
        sMatrix[1] = GetFloat(data,index);
        index += 4;
        sMatrix[4] = GetFloat(data,index);
        index += 4;
        sMatrix[2] = GetFloat(data,index);
        index += 4;
        sMatrix[5] = GetFloat(data,index);
        sMatrix[6] = 0.0f;
        sMatrix[7] = 0.0f;
        sMatrix[8] = 1.0f;
        mtx.setValues(sMatrix);
    }

    public static void SetPoint(Point pt , byte []data,int index)
    {
        float x = GetFloat(data,index);
        index += 4;
        float y = GetFloat(data,index);
        pt.set((int)x,(int)y);
    }

    /**
     * Reads x, y, width and height and turns them into left, top, right and bottom; each part is
     * truncated before the sum, so x 1.7 and w 2.6 give left 1 and right 3.
     */
    public static void SetRect(Rect rect , byte []data,int index)
    {
        float x = GetFloat(data,index);
        index += 4;
        float y = GetFloat(data,index);
        index += 4;
        float w = GetFloat(data,index);
        index += 4;
        float h = GetFloat(data,index);

        rect.set((int)x,(int)y,(int)w+(int)x,(int)h+(int)y);
    }

    /**
     * Same byte assembly as GetFloat, returned as the raw int.
     */
    public static int GetInt(byte []data,int index) {
        int l;
        l = (int) data[index];
        l &= 0xff;
        l |= ((int) data[index+1] << 8);
        l &= 0xffff;
        l |= ((int) data[index+2] << 16);
        l &= 0xffffff;
        l |= ((int) data[index+3] << 24);
        return l;
    }
    /**
     * Packs alpha, red, green and blue from the top byte down; masking stops a byte of -1 from
     * filling the word, so r = -1, a = -1 and g = b = 0 give 0xFFFF0000.
     */
    public static int GetColor(byte r,byte g,byte b,byte a){
        int nColor =0;
        int n = (int)b;
        n &= 0xff;
        nColor |= n;

        n = (int)g;
        n &= 0xff;
        n = (n << 8);
        nColor |= n;

        n = (int)r;
        n &= 0xff;
        n = (n << 16);
        nColor |= n;

        n = (int)a;
        n &= 0xff;
        n = (n << 24);
        nColor |= n;
        return nColor;
    }
}

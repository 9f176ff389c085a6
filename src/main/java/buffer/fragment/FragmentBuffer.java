package buffer.fragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

/**
 * Growable byte buffer that tracks which byte ranges (fragments) have been written.
 */
public class FragmentBuffer implements Serializable {

    // Fragment 'start' and 'length' are in bytes.
    public byte[] data;
    public Collection<Fragment2> fragments;

    public FragmentBuffer() {
        data = new byte[2000];
        fragments = new HashSet<>();
    }

    public FragmentBuffer(int capacity) {
        data = new byte[capacity];
        fragments = new HashSet<>();
    }

    /**
     * Copies 'len' bytes from 'bytes' at 'offset' into this buffer at 'start',
     * growing the buffer if needed, and records the written range as a fragment.
     */
    public void write(int start, byte[] bytes, int offset, int len) {
        // The same monitor also guards equals and toString, so they never see a half-grown array
        // or a half-merged fragment set.
        synchronized (this) {
            // If buffer size insufficient
            if(start + len > data.length) {
                // Here start + len always exceeds data.length, so the new size is twice the needed
                // end. For example, 2000 bytes and a write of 300 at 1900 give 4400.
                final int newSize = Math.max(start + len, data.length) * 2;
                synchronized (this) {
                    if(newSize > data.length) {
                        byte[] newData = new byte[newSize];
                        // Old bytes keep their positions. Any gap between the old end and 'start'
                        // stays zero but is not recorded as a fragment.
                        System.arraycopy(data, 0, newData, 0, data.length);
                        data = newData;
                    }
                }
            }

            // Write data
            System.arraycopy(bytes, offset, data, start, len);

            // Create the new fragment taking account of overlaps
            ArrayList<Fragment2> fragmentsCopy = new ArrayList<>(fragments);
            // Iterate over a copy because matching fragments are removed from the live set. A
            // merge widens start/len, so later fragments are tested against the widened range and
            // all overlapping or touching ones fold into one.
            for (Fragment2 f : fragmentsCopy) {
                // The data is already written, so returning here only skips recording a fragment.
                if((f.start <= start) && (start+len <= f.start+f.length)) {
                    // The new fragment lies within existing fragment f
                    // Therefore, we do not create a new fragment
                    return;
                }
                else if((f.start <= start) && (start <= f.start+f.length)) {
                    // The new fragment starts inside (or right after) an existing
                    // fragment f so create a new fragment that takes f into account
                    len = start + len - f.start;
                    // Ranges that merely touch are merged too. Fragment [0,10) plus a write of 5
                    // at 10 becomes start 0, length 15.
                    start = f.start;
                    // Remove the existing fragment f (since we created a new fragment
                    // that takes it into account)
                    fragments.remove(f);
                } else if((start <= f.start) && (f.start+f.length <= start+len)){
                    // The new fragment contains an existing fragment f
                    // Therefore, we remove the existing fragment f (so that we can
                    // create a new fragment that takes it into account)
                    fragments.remove(f);
                } else if((start <= f.start) && (f.start <= start+len)) {
                    // The new fragment ends inside (or right before) an existing
                    // fragment f so create a new fragment that takes f into account
                    len += (f.start+f.length) - (start+len);
                    // Remove the existing fragment f (since we created a new fragment
                    // that takes it into account)
                    fragments.remove(f);
                }
            }

            // Add the new fragment
            fragments.add(new Fragment2(start, len));
        }
    }

    /**
     * Do not change start or length while a fragment is in the set: the hash depends on both, and
     * remove would then miss it.
     */
    public static class Fragment2 implements Serializable {
        public int start, length;
        public Fragment2(int start, int length) {
            this.start = start;
            this.length = length;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj != null) {
                if (obj == this)
                    return true;
                // Exact class match, so subclass instances are never equal to a Fragment2.
                if (!obj.getClass().equals(Fragment2.class))
                    return false;

                Fragment2 f = (Fragment2) obj;
                return f.start == start && f.length == length;
            } else
                return false;
        }

        @Override
        public int hashCode() {
            return (2 * start) + (3 * length) + 5;
        }

        @Override
        public String toString() {
            // The end is inclusive. Start 10, length 5 prints "[10 .. 14 (5)]".
            return "["+start+" .. "+(start+length-1)+" ("+ length +")]";
        }
    }

    @Override
    public synchronized boolean equals(Object obj) {
        if (obj != null) {
            if (obj == this)
                return true;
            if(!obj.getClass().equals(FragmentBuffer.class))
                return false;
            FragmentBuffer fb = (FragmentBuffer)obj;

            if (fb.data == null && data != null)
                return false;
            if (fb.data != null && data == null)
                return false;
            if (fb.fragments == null && fragments != null)
                return false;
            if (fb.fragments != null && fragments == null)
                return false;

            // The whole array is compared, including unwritten capacity. Buffers with the same
            // fragments but different sizes are not equal.
            return Arrays.equals(fb.data, data) && fb.fragments.equals(fragments);
        } else
            return false;
    }

    @Override
    public int hashCode() {
        int a = 3 * Arrays.hashCode(data);
        int b = 2 * fragments.hashCode();

        return 7 + a + b;
    }

    @Override
    public synchronized String toString() {
        return "FragmentBuffer ["+data.length+", "+fragments+"]";
    }
}

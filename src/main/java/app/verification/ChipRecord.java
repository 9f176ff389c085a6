/*
 * Describes a span given by start, end and length, with a version, tag count, key length, an
 * optional list of Item entries and the ReadState it belongs to. equals and hashCode cover all
 * eight fields, with the owner matched by identity.
 */
package app.verification;

import java.util.Collections;
import java.util.List;

public class ChipRecord {

    public interface Item {
        short kind();
        int getCount();
    }


    public final ReadState owner;

    public final long startOffset;
    public final long endOffset;
    public final long length;

    public final int version;
    public final int tagCount;

    public final int keyLength;

    public List<Item> items;

    public ChipRecord(long startOffset, long endOffset, long length, int version, int tagCount, int keyLength, List<? extends Item> items, ReadState owner) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.length = length;
        this.version = version;
        this.tagCount = tagCount;
        this.keyLength = keyLength;
        // Wraps the list in an unmodifiable view so callers cannot change it through this record;
        // a null list stays null.
        this.items = (null == items) ? null :Collections.unmodifiableList(items);
        this.owner = owner;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Requires the exact class, so an instance of a subclass never equals a ChipRecord.
        if (ChipRecord.class != o.getClass()) return false;
        ChipRecord other = (ChipRecord) o;
        if (version != other.version) return false;
        if (length != other.length) return false;
        if (endOffset != other.endOffset) return false;
        if (startOffset != other.startOffset) return false;
        if (tagCount != other.tagCount) return false;
        if (keyLength != other.keyLength) return false;
        // Owners match only when they are the same object; hashCode uses owner.hashCode, which
        // identical owners always share.
        if (owner != other.owner) return false;
        if (items == null) {
            if (other.items != null) return false;
        } else if (!items.equals(other.items)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + version;
        // Folds each long's high half into its low half. For example, length 2^32 + 5 gives 1
        // shifted down, and XOR with that yields 2^32 + 4, which the int cast turns into 4.
        result = prime * result + (int) (length ^ (length >>> 32));
        result = prime * result + (int) (endOffset ^ (endOffset >>> 32));
        result = prime * result + (int) (startOffset ^ (startOffset >>> 32));
        result = prime * result + tagCount;
        result = prime * result + keyLength;
        result = prime * result + ((owner == null) ? 0 : owner.hashCode());
        result = prime * result + ((items == null) ? 0 : items.hashCode());
        return result;
    }
}

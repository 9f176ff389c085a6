package nl.galtatia.ocr.engine;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * One recognized character box. equals compares boxId only. compareTo groups characters into rows
 * using lineSlack, then sorts each row left to right.
 */
@Keep
public final class PositionedCharacter implements Comparable<PositionedCharacter>, Serializable {
    /**
     * The central x coordinate of the letter bounding box.
     */
    public final int x;

    /**
     * The central y coordinate of the letter bounding box.
     */
    public final int y;

    /**
     * The width of the letter bounding box.
     */
    public final int w;

    /**
     * The height of the letter bounding box.
     */
    private final int h;

    /**
     * The confidence in the decoded character.
     */
    private final float conf;

    /**
     * The unique identifier of the character.
     */
    public final int boxId;

    /** The raw x coordinate of the left edge of the characters bounding box */
    private final int x0;

    /** The raw y coordinate of the top edge of the characters bounding box */
    private final int y0;

    /** The raw x coordinate of the right edge of the characters bounding box */
    private final int x1;

    /** The raw y coordinate of the bottom edge of the characters bounding box */
    private final int y1;

    /**
     * The character this object represents
     */
    public final char character;

    /**
     * The line slack
     */
    private float lineSlack;

    /**
     * True if this character has been visited
     */
    public boolean visited;

    /**
     * True if this character was used in a line
     */
    public boolean member;

    public PositionedCharacter(final byte character, final int x0, final int y0, final int x1, final int y1, final int orientation, final float conf, final int boxId, final float lineSlack) {
        // Java bytes are signed, so values above 127 arrive negative and, like 0, become '?'.
        this.character = (character > 0) ? Character.toChars((int) character)[0] : '?';
        final double angle = Math.toRadians(-orientation);
        // The centre is rounded half up: x0=10 and x1=15 give 12.5 + 0.5, truncated to 13.
        final double xCenter = (int) ((x1 + x0) / 2.0 + 0.5);
        final double yCenter = (int) ((y1 + y0) / 2.0 + 0.5);
        // The centre is rotated by -orientation degrees, so x and y lie in the rotated frame while
        // x0 to y1 stay raw.
        this.x = (int) (Math.cos(angle) * xCenter - Math.sin(angle) * yCenter + 0.5);
        this.y = (int) (Math.sin(angle) * xCenter + Math.cos(angle) * yCenter + 0.5);
        this.w = x1 - x0;
        this.h = y1 - y0;
        this.conf = conf;
        this.boxId = boxId;
        this.x0 = x0;
        this.x1 = x1;
        this.y0 = y0;
        this.y1 = y1;
        this.lineSlack = lineSlack;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        } else if (obj instanceof PositionedCharacter) {
            final PositionedCharacter c = (PositionedCharacter) obj;
            return c.boxId == boxId;
        }

        return false;
    }

    public int getX0() {
        return x0;
    }

    public int getX1() {
        return x1;
    }

    public int getY0() {
        return y0;
    }

    public int getY1() {
        return y1;
    }

    @Override
    public int hashCode() {
        return boxId;
    }

    public boolean isVisited() {
        return visited;
    }

    public boolean sameLineAs(final PositionedCharacter other) {
        // This is an exclusive band around this character's y, using its own slack. With y=100 and
        // slack 5, other.y from 96 to 104 is on the same line, while 95 and 105 are not.
        return other.y < this.y + lineSlack && other.y > this.y - lineSlack;
    }

    @Override
    public String toString() {
        return character + " (" + x + "," + y + ")";
    }

    @Override
    public int compareTo(final PositionedCharacter character) {
        // A character beyond lineSlack above or below is ordered by y. Within the band the order
        // is by x, then by y when x is equal.
        if (character.y > this.y + this.lineSlack) {
            return -1;
        } else if (character.y < this.y - this.lineSlack) {
            return 1;
        } else {
            int xDif = this.x - character.x;
            if (xDif == 0) {
                return this.y - character.y;
            } else {
                return xDif;
            }
        }
    }

    /**
     * Creates a character with a known position and bounds but no decoded value ('?').
     */
    public PositionedCharacter(final int x, final int y, final int x0, final int y0, final int x1, final int y1, final float lineSlack) {
        // Here x and y are taken as given rather than derived from the bounds. boxId is 0, so
        // every character built this way is equal to the others under equals.
        this.x = x;
        this.y = y;
        this.w = x1 - x0;
        this.h = y1 - y0;
        this.conf = 0.0f;
        this.boxId = 0;
        this.x0 = x0;
        this.x1 = x1;
        this.y0 = y0;
        this.y1 = y1;
        this.character = '?';
        this.lineSlack = lineSlack;
    }
}

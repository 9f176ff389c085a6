package app.ocr.grid;

/**
 * Keeps the last NUM_FRAMES_TO_KEEP OCR readings of a fixed rows x columns text area and picks
 * each cell's character by majority vote over them.
 */
public final class VotingTextGrid
{
	public final int              rows, columns;
	public final char[][][]       cells;      // [frameIndex][rowsIndex][colsIndex]
	public final float[][]        confidence; // [rowsIndex][colsIndex]
	/**
	 * frameHead is the ring slot the next frame is written to. frameCount is never capped, so it
	 * also says whether the ring has wrapped.
	 */
	public       int              frameCount, frameHead;

	private static final int       NUM_FRAMES_TO_KEEP = 10;

	/**
	 * Creates a new VotingTextGrid with fixed number of rows and columns.
	 *
	 * @param rows    Number of rows in this grid.
	 * @param columns Number of columns in this grid.
	 */
	public VotingTextGrid(final int rows, final int columns)
	{
		this.columns = columns;
		this.rows = rows;

		// List is ordered frame, row, column
		this.cells = new char[NUM_FRAMES_TO_KEEP][rows][columns];
		this.confidence = new float[rows][columns];

		// Fills every slot with '_' so frames not yet added read as empty. confidence is left at
		// zero here.
		this.reset();
	}

	/**
	 * Vote on a cell.
	 *
	 * @param row The cell's row to vote on in the voting space.
	 * @param column The cell's column to vote on in the voting space.
	 * @param includeEmpty False to exclude empty and question mark cells.
	 * @return The consolidated and voted result.
	 */
	public final char vote(final int row, final int column, final boolean includeEmpty)
	{
		// Before the ring fills, only slots 0..frameCount-1 hold data. With no frames the loop is
		// skipped, '_' is returned and confidence is left as it was.
		final int voteFrame = Math.min(NUM_FRAMES_TO_KEEP, frameCount);

		char    best      = '_';
		int     countBest = 0;

		for (int countFrom = 0; countFrom < voteFrame; ++countFrom)
		{
			// Visits slots oldest to newest: frameHead % voteFrame is 0 before wrapping and the
			// oldest slot after it.
			final int frame = (frameHead + countFrom) % voteFrame;

			final char base = cells[frame][row][column];
			if (includeEmpty || base != '_' && base != '?')
			{
				int countMatch = 0;

				for (int countTo = 0; countTo < voteFrame; ++countTo)
					if (base == cells[countTo][row][column])
						++countMatch;

				// With '>=' a tie goes to the character seen in the most recent frame, since the
				// scan ends at the newest.
				if (countMatch >= countBest)
				{
					countBest = countMatch;
					best = base;
					// Share of frames agreeing: 7 matches over 10 frames gives 0.7.
					confidence[row][column] = countMatch / (float) voteFrame;
				}
			}
		}

		return best;
	}

	/**
	 * Resets the grid. Sets every position to '_'.
	 */
	public void reset()
	{
		for (int row = 0; row < this.rows; ++row)
			for (int col = 0; col < this.columns; ++col)
				for (int cnt = 0; cnt < VotingTextGrid.NUM_FRAMES_TO_KEEP; ++cnt)
					this.cells[cnt][row][col] = '_';

		this.frameCount = 0;
		this.frameHead = 0;
	}

	/**
	 * Add a result to this grid.
	 *
	 * @param lines The multiline text representation of the result.
	 */
	public final void addFrame(final String[] lines)
	{
		for (int row = 0; row < this.rows; ++row)
			for (int col = 0; col < this.columns; ++col)
			{
				// Missing rows or short lines are padded with '_'. Characters past columns and
				// rows past rows are dropped.
				if (row < lines.length && col < lines[row].length())
					this.cells[frameHead][row][col] = lines[row].charAt(col);
				else
					this.cells[frameHead][row][col] = '_';
			}

		++this.frameCount;
		// Overwrites the oldest slot once all NUM_FRAMES_TO_KEEP are filled.
		if (++this.frameHead == VotingTextGrid.NUM_FRAMES_TO_KEEP)
			this.frameHead = 0;
	}

	public String toString()
	{
		final StringBuilder voted = new StringBuilder();

		for (int row = 0; row < this.rows; ++row)
		{
			for (int col = 0; col < this.columns; ++col)
			{
				// Ignores '_' and '?' readings, so a cell read even once shows that character
				// instead of a blank.
				final char best = vote(row, col, false);

				voted.append(best);
			}

			// Rows are joined with the platform separator and there is no trailing one.
			if (row != this.rows - 1)
				voted.append(System.lineSeparator());
		}

		return voted.toString();
	}
}

/*
 * Drives the real Processing sketch from JUnit. It is started once in a temporary sketch folder,
 * and each test posts key events, waits for frames to pass, then reads the sketch's fields: grid,
 * piece position, score and console log. All tests share that one sketch instance, so most tests
 * first force the start prompt through newGame. Order(1) puts the prompt test ahead of the
 * unannotated ones, while the sketch is still untouched. The polling in waitFor and frames fails
 * the test after 20 seconds.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import processing.core.PApplet;
import processing.event.KeyEvent;

// Starts the real sketch (it needs a display) and types into its console as a player does.
@TestMethodOrder ( MethodOrderer.OrderAnnotation.class )
public class tetris_adventure_2_usTest {

	// Static and shared by every test: the score file seeded in start is read back by the
	// game-over test.
	@TempDir
	static Path sketchPath;
	static tetris_adventure_2_us sketch;

	@BeforeAll
	static void start () throws Exception
	{
		// scores kept from earlier runs
		Files.write ( sketchPath.resolve ( "score.txt" ), Collections.nCopies ( 11, "0 poe" ) );
		sketch = new tetris_adventure_2_us ();
		// The sketch path points the sketch at the temporary folder, so it reads and writes
		// score.txt there.
		PApplet.runSketch ( new String[] { "--sketch-path=" + sketchPath, "tetris_adventure_2_us" }, sketch );
		// A few drawn frames show that setup has finished before any test reads the sketch's
		// fields.
		waitFor ( () -> sketch.frameCount > 2 );
	}

	static void waitFor ( BooleanSupplier condition )
	{
		long end = System.currentTimeMillis () + 20000;
		while ( !condition.getAsBoolean () ){
			// Failing here ends the test when the sketch hangs or never reaches the condition.
			assertTrue ( System.currentTimeMillis () < end, "timed out: the sketch stopped or did not answer" );
			try { Thread.sleep ( 10 ); } catch ( InterruptedException e ) { throw new RuntimeException ( e ); }
		}
	}

	static void frames ( int count )
	{
		// The target is fixed before waiting: at frame 100 with count 2, it waits for frame 102.
		int target = sketch.frameCount + count;
		waitFor ( () -> sketch.frameCount >= target );
	}

	static void press ( int key, int keyCode )
	{
		// Posted events are handled on the sketch's own thread, which is why callers wait for
		// frames afterwards.
		sketch.postEvent ( new KeyEvent ( null, System.currentTimeMillis (), KeyEvent.PRESS, 0, (char) key, keyCode ) );
	}

	// types the word, then Enter
	static void type ( String word )
	{
		// Enter is sent as '\n' in both key and keyCode, the same way as each letter.
		for ( char c : ( word + "\n" ).toCharArray () ){
			press ( c, c );
		}
		// Two frames give the sketch time to consume the queued keys and reply.
		frames ( 2 );
	}

	static String lastLine ()
	{
		// -1 for a moment, when the log wraps
		int ligne = sketch._ligne;
		// Index into the log array; a negative index gives an empty string instead of an
		// exception.
		return ligne < 0 ? "" : sketch.liste[ligne];
	}

	// back at the prompt, as the sketch starts, then "yes"
	static void newGame ()
	{
		// Setting the flag and waiting two frames brings back the start prompt, whatever state the
		// last test left.
		sketch.gameOver = true;
		frames ( 2 );
		type ( "yes" );
		assertFalse ( sketch.gameOver );
	}

	static boolean rowEmpty ( int row )
	{
		// The grid is indexed column first, grid[x][row].
		for ( int i = 0; i < sketch.gridWidth; i++ ){
			if ( sketch.grid[i][row] != 0 ){
				return false;
			}
		}
		return true;
	}

	@Test
	@Order ( 1 )
	void startShowsThePromptAndTheTitle ()
	{
		// Polls, because the prompt may not be printed yet on the first frames.
		waitFor ( () -> "Start game ? [yes / no]".equals ( lastLine () ) );
		assertTrue ( sketch.gameOver );
		assertEquals ( 0, sketch.display_type );
		assertEquals ( 200, sketch.titleImage.width );
		assertNotNull ( sketch.font );
		for ( Object sample : new Object[] { sketch.move, sketch.tombe, sketch.tourne, sketch.ligne } ){
			assertNotNull ( sample );
		}
	}

	@Test
	void typingAndTheStartPrompt ()
	{
		sketch.gameOver = true;
		sketch.grid[0][24] = 3;
		sketch._score = 500;
		frames ( 2 );
		for ( char c : "nox".toCharArray () ){
			press ( c, c );
		}
		// After "nox" and a backspace, the typed buffer is expected to trim to "on", while the
		// logged word reads "no".
		press ( PApplet.BACKSPACE, PApplet.BACKSPACE );
		frames ( 2 );
		assertEquals ( "on", sketch.buff.trim () );
		type ( "" );
		// The entered word sits one log line above the sketch's reply.
		assertEquals ( "no", sketch.liste[sketch._ligne - 1] );
		assertEquals ( "Sorry, I didn't understand that", lastLine () );
		assertTrue ( sketch.gameOver );

		type ( "yes" );
		assertFalse ( sketch.gameOver );
		// Answering yes resets both the score and the grid set just above.
		assertEquals ( 0, sketch._score );
		assertEquals ( 0, sketch.grid[0][24] );
	}

	@Test
	void leftAndRightStopAtWallsAndBlocks ()
	{
		newGame ();
		int x = sketch.tetrPosX;
		type ( "left" );
		assertEquals ( x - 1, sketch.tetrPosX );
		type ( "right" );
		assertEquals ( x, sketch.tetrPosX );

		// Six more moves are enough to reach the wall, so one more leaves tetrPosX where it is.
		for ( int i = 0; i < 6; i++ ){
			type ( "left" );
		}
		int wall = sketch.tetrPosX;
		type ( "left" );
		assertEquals ( wall, sketch.tetrPosX );
		assertFalse ( sketch.tetrCheckMove ( -1, 0 ) );

		// a column of blocks just right of the piece
		int right = 0;
		// Finds the rightmost occupied column of the shape in its current rotation; with right = 2
		// and wall = 0, column 3 gets filled.
		for ( int[] row : sketch.gridTemplate[sketch.tetrType][sketch.tetrRot] ){
			for ( int j = 0; j < 4; j++ ){
				if ( row[j] != 0 ){
					right = Math.max ( right, j );
				}
			}
		}
		for ( int j = 0; j < sketch.gridHeight; j++ ){
			sketch.grid[wall + right + 1][j] = 1;
		}
		type ( "right" );
		assertEquals ( wall, sketch.tetrPosX );
		// A blocked move still logs the word, and no error reply follows it.
		assertEquals ( "right", lastLine () );
	}

	@Test
	void turnRotatesButNeverIntoAWallOrABlock ()
	{
		newGame ();
		sketch.tetrNew ( 0 );
		type ( "turn" );
		assertEquals ( 1, sketch.tetrRot );
		for ( int i = 0; i < 4; i++ ){
			type ( "left" );
		}
		// The position can go negative because the piece's empty template columns may lie beyond
		// the wall.
		assertEquals ( -2, sketch.tetrPosX );

		// upright against the left wall, blocks on its right: no room to lie down
		for ( int j = 0; j < sketch.gridHeight; j++ ){
			sketch.grid[1][j] = 1;
		}
		type ( "turn" );
		assertEquals ( 1, sketch.tetrRot );
		assertEquals ( -2, sketch.tetrPosX );
		assertEquals ( "turn", lastLine () );

		// the blocks gone: it lies down, shifted off the wall
		for ( int j = 0; j < sketch.gridHeight; j++ ){
			sketch.grid[1][j] = 0;
		}
		type ( "turn" );
		assertEquals ( 2, sketch.tetrRot );
		assertEquals ( 0, sketch.tetrPosX );

		type ( "fall" );
		waitFor ( () -> !rowEmpty ( 24 ) );
		// Extra frames let the landed piece settle before the next test takes over.
		frames ( 30 );
	}

	@Test
	void fallDropsThePieceToTheBottom ()
	{
		newGame ();
		type ( "fall" );
		// From a fresh score of 0, fall adds 100.
		assertEquals ( 100, sketch._score );
		waitFor ( () -> !rowEmpty ( 24 ) );
	}

	@Test
	void anUnknownWordCostsButNeverBelowZero ()
	{
		newGame ();
		type ( "jump" );
		assertEquals ( "Sorry, I didn't understand that", lastLine () );
		assertEquals ( 0, sketch._score );
		sketch._score = 300;
		type ( "jump" );
		// An unknown word costs 200: 300 drops to 100, and 0 stays at 0.
		assertEquals ( 100, sketch._score );
	}

	@Test
	void gravityLandsThePieceAndRemovesAFullLine ()
	{
		newGame ();
		int y = sketch.tetrPosY;
		// Waits for gravity to move the piece down at least once.
		waitFor ( () -> sketch.tetrPosY > y );

		for ( int i = 0; i < sketch.gridWidth; i++ ){
			sketch.grid[i][24] = 8;
		}
		int line = sketch._line;
		type ( "fall" );
		waitFor ( () -> sketch._line == line + 1 );
		// The fall gives 100, so the cleared line accounts for the other 1000.
		assertEquals ( 1100, sketch._score );
		assertEquals ( 950, sketch.speedDelay );
		assertFalse ( rowEmpty ( 24 ) );
		for ( int i = 0; i < sketch.gridWidth; i++ ){
			// Row 24 is no longer the row of 8s, yet blocks are left in it after the line is
			// removed.
			assertNotEquals ( 8, sketch.grid[i][24] );
		}
	}

	@Test
	void debugLetsTheArrowKeysMoveThePiece ()
	{
		newGame ();
		int x = sketch.tetrPosX;
		press ( PApplet.CODED, PApplet.LEFT );
		frames ( 2 );
		assertEquals ( x, sketch.tetrPosX );

		// An empty Enter clears anything left over in the buffer before "debug" is typed.
		type ( "" );
		type ( "debug" );
		press ( PApplet.CODED, PApplet.LEFT );
		frames ( 2 );
		assertEquals ( x - 1, sketch.tetrPosX );
		press ( PApplet.CODED, PApplet.UP );
		waitFor ( () -> !rowEmpty ( 24 ) );
		// the arrow keys left nothing in the typed line
		type ( "left" );
		assertEquals ( "left", lastLine () );
	}

	@Test
	void gameOverRecordsTheScoreForTheHighScore () throws Exception
	{
		newGame ();
		// 22 lines in the console log when the game ends
		for ( int i = 0; i < 10; i++ ){
			type ( "jump" );
		}
		type ( "left" );
		// Rows 3 to the bottom are filled except the last column, so the next piece lands high and
		// ends the game.
		for ( int i = 3; i < sketch.gridHeight; i++ ){
			for ( int j = 0; j < sketch.gridWidth - 1; j++ ){
				sketch.grid[j][i] = 1;
			}
		}
		type ( "fall" );
		waitFor ( () -> "Enter your name:".equals ( lastLine () ) );
		assertEquals ( "GAME OVER ", sketch.liste[sketch._ligne - 1] );

		type ( "annabelle lee" );
		waitFor ( () -> "Start game ? [yes / no]".equals ( lastLine () ) );
		List<String> scores = Files.readAllLines ( sketchPath.resolve ( "score.txt" ) );
		assertEquals ( 12, scores.size () );
		assertEquals ( "0 poe", scores.get ( 10 ) );
		// The score is padded to five digits; "annabelle lee" has 13 characters, but a
		// 16-character line leaves room for only 10.
		assertTrue ( scores.get ( 11 ).startsWith ( "00100 " ) );
		assertEquals ( 16, scores.get ( 11 ).length () );

		// the best ten, best first
		sketch.display_type = 0;
		// Running the timer task switches the display to the high-score table.
		sketch.duree.run ();
		assertEquals ( 1, sketch.display_type );
		assertEquals ( 10, sketch.displayScore.length );
		assertEquals ( scores.get ( 11 ), sketch.displayScore[0] );
		// Only ten of the twelve lines are shown, best first, so an earlier "0 poe" is the last
		// one shown.
		assertEquals ( "0 poe", sketch.displayScore[9] );
	}
}

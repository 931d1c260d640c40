/*
 * Runs a Tetris game in a Processing sketch where the falling piece is steered by words typed into
 * an on-screen console. keyPressed builds the typed line in buff, and Enter hands it to
 * Console.controle, which moves, turns or drops the piece, starts a game, or saves a name and
 * score to score.txt. draw repaints the console, grid and next piece each frame, and steps the
 * piece down once speedDelay has passed or a step or drop was requested. tetrStepDown locks a
 * blocked piece into grid, clears full rows through gridCheck and spawns the next piece from
 * tetrQueue; a piece blocked at row 0 ends the game. A Timer task switches the idle screen between
 * the title image and the high-score list every minute.
 */
import ddf.minim.AudioSample;
import ddf.minim.Minim;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;

public class tetris_adventure_2_us extends PApplet {

final boolean debug = false;

Minim minim;
AudioSample move;
AudioSample tombe;
AudioSample tourne;
AudioSample ligne;

/**
 * Opened in append mode in setup; each finished game adds one "score name" line.
 */
PrintWriter output;
int _line;
int _score;

final int gridWidth = 10;
final int gridHeight = 25;
/**
 * Top rows above the visible field where pieces spawn; 25 - 2 leaves 23 visible rows, matching the
 * 23 * 20 px panels.
 */
final int gridHidden = 2;
final int gridStartX = 1 * 40;
final int gridStartY = 1 * 20;

/**
 * Milliseconds between automatic steps down; gridCheck takes 50 off per cleared row and a new game
 * resets it to 1000.
 */
int speedDelay = 1000;
/**
 * Indexed [column][row]; 0 is empty, 1 to 7 are colour values copied from gridTemplate cells.
 */
int [][] grid;

int rectWidth;
int rectHeight;

float timer;
int tetrPosX;
int tetrPosY;
int tetrType;
int tetrRot;
/**
 * Side of the template square in use: 4 for types 0 and 3, else 3, so template loops skip the
 * unused last row and column.
 */
int tetrSize;
boolean tetrLocked;
boolean tetrDownStep;
boolean tetrDrop;

/**
 * Held piece type; 7 is the all-zero template and means nothing is held.
 */
int tetrSaved;
boolean tetrCanSave;

final int maxQueue = 3;
int [] tetrQueue;
int queueX;
int queueY;

boolean gameOver=true;
boolean start =true;
boolean showStartPrompt = true;
boolean gameOver2 = true;

public void settings ()
{
	size ( 800, 600, OPENGL);
}

public void setup ()
{

	noCursor ();

	minim=new Minim(this);

	titleImage = loadImage("title.png");

	font = loadFont("PressStartK-12.vlw");

	// appends, so the scores of earlier runs stay
	try {
		output=new PrintWriter(new FileWriter(sketchPath("score.txt"), StandardCharsets.UTF_8, true));
	} catch ( IOException e ) {
		throw new RuntimeException ( e );
	}
	move=minim.loadSample("move.wav");
	tombe=minim.loadSample("tombe.wav");
	tourne=minim.loadSample("tourne.wav");
	ligne=minim.loadSample("ligne.wav");

	grid = new int[gridWidth][gridHeight];
	textFont( font );

	for ( int i = 0; i < gridWidth; i++ ){
		for ( int j = 0; j < gridHeight; j++ ){
			grid[i][j] = 0;
		}
	}
	rectWidth = 20;
	rectHeight = 20;

	// Queue origin just right of the grid: 40 + 20 * 10 + 11 = 251.
	queueX = gridStartX + rectWidth * gridWidth + 11;
	queueY = gridStartY;

	tetrQueue = new int[maxQueue];
	for ( int i = 0; i < maxQueue; i++ ){
		// round over random(0, 6) gives 0 to 6, every piece type but the empty 7.
		tetrQueue[i] = round(random(0, 6));
	}

	// Pops the first queued type and refills the queue, so three upcoming pieces stay queued.
	tetrNew ();
	tetrSaved = 7;
	tetrCanSave = true;

	timer = millis ();
	
}

public void draw ()
{
	background ( 128 );
	stroke ( 0 );

	console.draw();

	fill ( 255 );
	text ( "Line: " + _line, 200, 550 );
	text ( "Score: " + _score, 400, 550 );
	renderGrid();
	renderQueue();


	//Console
	fill ( 128 );
	// This strip covers y 0 to 20, where the lower hidden grid row renders (20 + (1 - 2) * 20 =
	// 0); the upper one lands off-screen at -20.
	rect ( 0, 0, 400, 20 );
	console.startGame();


	// Movements
	if ( !gameOver && ( millis () > ( timer + speedDelay ) || tetrDownStep || tetrDrop ) )
	{
		// Each drop pass steps once, then re-tests the row below for the piece current after that
		// step.
		if(tetrDrop){
			while(tetrDrop){
				tetrStepDown();
				tetrDrop=tetrCheckMove(0,1);
			}
		}else{
			tetrStepDown();
		}
		tetrDownStep = false;
		tetrDrop=false;
		// Restarting the interval after any step means a manual step also delays the next
		// automatic one.
		timer = millis ();
	}

	// Locked the falling block, show Game Over if it can't move
	if( gameOver ){
		tetrLocked = true;
		// Called every frame while the game is over; one-shot flags in Console.gameOver keep each
		// message from repeating.
		console.gameOver();
	}
}


/**
 * Draws the first queued piece, rotation 0, as a 4 by 4 block at x 251 - 210 = 41, y 500; empty
 * template cells come out black.
 */
public void renderQueue()
{
	for ( int i = 0; i < 4; i++ ){
		for ( int j = 0; j < 4; j++ ){
			switchFillColor(gridTemplate[tetrQueue[0]][0][i][j]);
			rect(queueX + j * rectWidth - 210, 500 + i * rectHeight, rectWidth, rectHeight);
			fill ( 0, 128 );
			rect(3+ queueX + j * rectWidth -210, 503 + i * rectHeight, rectWidth - 6, rectHeight - 6);
			
		}
	}

	for ( int k = 1; k < maxQueue; k++ ){
		for ( int i = 0; i < 4; i++ ){
			for ( int j = 0; j < 4; j++ ){
				switchFillColor(gridTemplate[tetrQueue[k]][0][i][j]);
			}
		}
	}
	for ( int i = 0; i < 4; i++ ){
		for ( int j = 0; j < 4; j++ ){
			switchFillColor(gridTemplate[tetrSaved][0][i][j]);
		}
	}
}

/**
 * Moves a copy of the position down while tetrCheckMove allows, then draws the piece's filled
 * cells in dark grey at that landing row, skipping hidden rows.
 */
public void renderShadow()
{
	int originX = tetrPosX;
	int originY = tetrPosY;

	while( tetrCheckMove(0, 1, originX, originY, tetrRot) ){
		originY++;
	}


	for( int i = 0 ; i < tetrSize ; i++ ){
		for( int j = 0 ; j < tetrSize ; j++ ){

			int cData = gridTemplate [tetrType][tetrRot][i][j];

			// if the space is empty, skip, we don't want display empty space
			if ( cData == 0 ){
				continue;
			}else if ( i + originY < gridHidden ){
				continue;
			}else{
				if ( cData != 0 ) {
					fill ( 35 );
				}
			}

			rect ( gridStartX + (j + originX)*rectWidth,
				gridStartY + ( (i + originY) - gridHidden)*rectHeight,
				rectWidth, rectHeight );
		}

	}

}

public void renderGameOver()
{
}

/**
 * With nothing held (7) the next queued piece comes in and holding stays allowed; otherwise the
 * held type returns at the spawn spot and holding is blocked until tetrStepDown sets tetrCanSave
 * again after a lock.
 */
public void tetrSave(){
	int tempSaved = tetrSaved;

	tetrSaved = tetrType;

	if( tempSaved == 7)
		tetrNew();
	else {
		tetrNew(tempSaved);
		tetrCanSave = false;
	}
}

/**
 * Returns true when the piece could not move and was locked or ended the game instead.
 */
public boolean tetrStepDown ()
{
	boolean canStepDown = tetrCheckMove(0, 1);
	if(canStepDown){
		tetrPosY++;
	}else{
		tombe.trigger();
		// A piece blocked while still at its spawn row means the stack has reached the top.
		if(tetrPosY!=0){
			tetrFixToGrid();
			gridCheck();
			tetrNew();
			tetrCanSave = true;
		}else{
			gameOver = true;
			showGameOver = true;
		}
	}

	return ( !canStepDown );
}

public boolean tetrCheckMove ( int x, int y )
{
	return ( tetrCheckMove ( x, y, tetrPosX, tetrPosY, tetrRot ) );
}

/**
 * Tests the current type in rotation currRot at (currPosX + x, currPosY + y). Off-grid cells,
 * above the top included, count as filled, so walls, floor and ceiling block; a clash matters only
 * under a non-zero template cell, so a template's empty column may overhang a wall.
 */
public boolean tetrCheckMove ( int x, int y, int currPosX, int currPosY, int currRot )
{
	boolean canMove = true;
	int temp = 0;

	for ( int i = 0; i < tetrSize; i++ )
	{	for ( int j = 0; j < tetrSize; j++ )
		{
			if ((currPosY + i + y >= 0) && (currPosY + i + y < gridHeight) &&
			(currPosX + j + x >= 0) && (currPosX + j + x < gridWidth) ){
				temp = grid[currPosX + j + x][currPosY + i + y];
			}else{
				temp = 1;
			}
			if ( temp != 0 ){
				if ( gridTemplate [tetrType][currRot][i][j] != 0 ){
					canMove = false;
				}
			}
		}
	}

	return canMove;
}

/**
 * Tries the new rotation in place, then shifted 1 and 2 columns left, then 1 and 2 right; the
 * first fit commits only the new x, and the caller applies the rotation.
 */
public boolean tetrCheckRotate ( int rot )
{
	boolean canRotate = false;
	int tempX = 0;
	int tempY=0;
	// work on a copy of the position, only applied if the rotation succeeds
	int tempPosX = tetrPosX;
	int tempRot = tetrRot + rot;


	// Wraps 3 + 1 to 0 and 0 - 1 to 3.
	if ( tempRot == 4 ) {
		tempRot = 0;
	} else if ( tempRot == -1 ) {
		tempRot = 3;
	}

	canRotate = tetrCheckMove (tempX,tempY,tempPosX, tetrPosY, tempRot);
	if(!canRotate){
		System.out.println(canRotate);
	}
	if(!canRotate){
		tempX= -1;
		if(tetrCheckMove (tempX,tempY,tempPosX, tetrPosY, tempRot)){
			tempPosX=tempPosX-1;
			canRotate = tetrCheckMove (0,0,tempPosX, tetrPosY, tempRot);
		}
	}
	if(!canRotate){
		tempX= -2;
		if(tetrCheckMove (tempX,tempY,tempPosX, tetrPosY, tempRot)){
			tempPosX=tempPosX-2;
			canRotate = tetrCheckMove (0,0,tempPosX, tetrPosY, tempRot);
		}
	}
	if(!canRotate){
		tempX=1;
		if(tetrCheckMove (tempX,tempY,tempPosX, tetrPosY, tempRot)){
			tempPosX=tempPosX+1;
			canRotate = tetrCheckMove (0,0,tempPosX, tetrPosY, tempRot);
		}
	}
	if(!canRotate){
		tempX=2;
		if(tetrCheckMove (tempX,tempY,tempPosX, tetrPosY, tempRot)){
			tempPosX=tempPosX+2;
			canRotate = tetrCheckMove (0,0,tempPosX, tetrPosY, tempRot);
		}
	}


	if(canRotate){
		tetrPosX=tempPosX;
	}
	
	return canRotate;
}

/**
 * Scans rows top to bottom; each full row adds 1 to _line and 1000 to _score and cuts speedDelay
 * by 50.
 */
public void gridCheck ()
{
	for ( int i = 0; i < gridHeight; i++ ){
		boolean lineFilled = true;
		for ( int j = 0; j < gridWidth; j++ ){
			if ( grid[j][i] == 0 ){
				lineFilled = false;
				break;
			}
		}
		if ( lineFilled ){
			ligne.trigger();
			_line++;
			_score=_score+1000;
			speedDelay-=50;
			// Copies from the full row upward, so each row reads its upper neighbour before that
			// one is overwritten; row 0 is then cleared.
			for ( int p= i; p > 0; p-- ){
				for ( int q = 0; q < gridWidth; q++ ){
					grid[q][p] = grid[q][p - 1];
				}
			}

			for ( int p= 0; p < gridWidth; p++ ){
				grid[p][0] = 0;
			}
		}
	}
}

public void tetrFixToGrid ()
{
	for( int i = 0 ; i < tetrSize ; i++ ){
		for( int j = 0 ; j < tetrSize ; j++ ){
			// Only non-zero cells are written, so a template's empty corners never erase cells
			// already in grid.
			if(gridTemplate [tetrType][tetrRot][i][j] != 0){
				grid[tetrPosX + j][tetrPosY + i]=gridTemplate [tetrType][tetrRot][i][j];
			}
		}
	}
}

public void tetrNew ()
{
	int type = tetrQueue[0];
	for ( int i = 0; i < maxQueue - 1; i++ ){
		tetrQueue[i] = tetrQueue[i + 1];
	}

	tetrQueue[maxQueue - 1] = round(random(0, 6));
	tetrNew( type ); 
}

public void tetrNew ( int type )
{
	tetrType = type;

	if(( tetrType == 0 )||( tetrType == 3 )){
		tetrSize=4;
	}else{
		tetrSize=3;
	}

	tetrRot = 0;
	tetrPosY = 0;
	// Centres the spawn: 10 / 2 - 3 = 2 for a 4-wide piece, 10 / 2 - 2 = 3 for a 3-wide one.
	tetrPosX = gridWidth / 2 - ( tetrSize - 1 );
}

/**
 * Typed characters are prepended, so buff holds the line reversed; Console.draw and the entries of
 * verif read it in that order.
 */
public void keyPressed(){
	switch(key) {
		case (BACKSPACE):
			if(buff.length() > 0) { 
			// Index 0 is the most recently typed character, so this deletes the last one typed.
			buff = buff.substring(1); 
			} 
			break;
		// arrows, Shift: no character to type
		case (CODED):
			break;
		default:
			float stringwidth = textWidth(buff + key);
			// Accepts a character only while the whole line still fits left of width -
			// rightmargin, 780 px.
			if(stringwidth + leftmargin < width-rightmargin) { 
				didntTypeYet = false;
				buff = key + buff; 
			} 
			break;

	}
	//check if we've hit the enter key
	if(key==ENTER||key==RETURN)
	{
		// move to the next line
		console.retour_a_la_ligne();  
		// Enter itself went into buff through the default branch; controle trims it off before
		// matching.
		console.controle();
	}

	// Arrow keys act only after the debug command sets _debug; UP drops rather than turns.
	if ( !tetrLocked && _debug ){
		if ( keyCode == LEFT && tetrCheckMove ( -1, 0 ) ){
			tetrPosX--;
		}

		if ( keyCode == RIGHT && tetrCheckMove ( 1, 0 ) ){
			tetrPosX++;
		}

		if ( keyCode == DOWN ){
			tetrDownStep = true;
		}

		if ( keyCode == UP ){
			tetrDrop = true;
		}

		if ( tetrRot == 4 ) {
			tetrRot = 0;
		} else if ( tetrRot == -1 ) {
			tetrRot = 3;
		}
	}
}
/**
 * Draws all of grid, hidden rows included, then the falling piece's filled cells outside the
 * hidden rows.
 */
public void renderGrid()
{
// Render Grid
for ( int i = 0; i < gridWidth; i++ )
{
	for ( int j = 0; j < gridHeight; j++ )
	{
		switchFillColor(grid[i][j]);

		rect(gridStartX + i * rectWidth, gridStartY + ( j - gridHidden ) * rectHeight, rectWidth, rectHeight);
		// A translucent black square inset 3 px darkens each cell, leaving a coloured rim.
		fill ( 0, 128 );
		rect(3+ gridStartX + i * rectWidth, 3+ gridStartY + ( j - gridHidden ) * rectHeight, rectWidth - 6, rectHeight - 6);
	}
}

// Render falling block
for ( int i = 0; i < tetrSize; i++ )
{
	for ( int j = 0; j < tetrSize; j++ )
	{
		if( gridTemplate [tetrType][tetrRot][i][j] != 0 && i + tetrPosY >= gridHidden ){
			switchFillColor(gridTemplate [tetrType][tetrRot][i][j]);
			rect(gridStartX + (j + tetrPosX) * rectWidth, gridStartY + ( (i + tetrPosY) - gridHidden) * rectHeight,
			rectWidth, rectHeight);
			fill ( 0, 128 );
			rect(3 + gridStartX + (j + tetrPosX) * rectWidth, 3 + gridStartY + ( (i + tetrPosY) - gridHidden) * rectHeight,
		rectWidth - 6, rectHeight - 6);
    	}
  	}
}
}

/**
 * 0 is black, 1 to 7 are the piece colours used as values in gridTemplate, anything else is white.
 */
public void switchFillColor ( int current )
{
	switch (current) {
		case 0 : fill ( 0,0,0 ); break;
		case 1 : fill ( 0,255,255 ); break;
		case 2 : fill ( 0,0,255 ); break;
		case 3 : fill ( 255,165,0 ); break;
		case 4 : fill ( 255,255,0 ); break;
		case 5 : fill ( 0,255,0 ); break;
		case 6 : fill ( 148,0,211 ); break;
		case 7 : fill ( 255,0,0 ); break;
		default : fill ( 255 ); break;
	}
}
/**
 * Indexed [type][rotation][row][col]. A piece's cells hold type + 1, so locked cells keep their
 * colour in grid; type 7 has no cells.
 */
final int[][][][] gridTemplate =
{

	{
		{
			{0,0,0,0},
			{1,1,1,1},
			{0,0,0,0},
			{0,0,0,0}
		},
		{
			{0,0,1,0},
			{0,0,1,0},
			{0,0,1,0},
			{0,0,1,0}
		},
		{
			{0,0,0,0},
			{0,0,0,0},
			{1,1,1,1},
			{0,0,0,0}
		},
		{
			{0,1,0,0},
			{0,1,0,0},
			{0,1,0,0},
			{0,1,0,0}
		}
	},
	{
		{
			{2,0,0,0},
			{2,2,2,0},
			{0,0,0,0},
			{0,0,0,0}
		},
		{
			{0,2,2,0},
			{0,2,0,0},
			{0,2,0,0},
			{0,0,0,0}
		},
		{
			{0,0,0,0},
			{2,2,2,0},
			{0,0,2,0},
			{0,0,0,0}
		},
		{
			{0,2,0,0},
			{0,2,0,0},
			{2,2,0,0},
			{0,0,0,0}
		}
	},
	{
		{
			{0,0,3,0},
			{3,3,3,0},
			{0,0,0,0},
			{0,0,0,0}
		},
		{
			{0,3,0,0},
			{0,3,0,0},
			{0,3,3,0},
			{0,0,0,0}
		},
		{
			{0,0,0,0},
			{3,3,3,0},
			{3,0,0,0},
			{0,0,0,0}
		},
		{
			{3,3,0,0},
			{0,3,0,0},
			{0,3,0,0},
			{0,0,0,0}
		}
	},
		{
		{
			{0,4,4,0},
			{0,4,4,0},
			{0,0,0,0},
			{0,0,0,0}
		},
		{
			{0,4,4,0},
			{0,4,4,0},
			{0,0,0,0},
			{0,0,0,0}
		},
		{
			{0,4,4,0},
			{0,4,4,0},
			{0,0,0,0},
			{0,0,0,0}
		},
		{
			{0,4,4,0},
			{0,4,4,0},
			{0,0,0,0},
			{0,0,0,0}
	}
	},
		{
		{
			{0,5,5,0},
			{5,5,0,0},
			{0,0,0,0},
			{0,0,0,0}
		},
		{
			{0,5,0,0},
			{0,5,5,0},
			{0,0,5,0},
			{0,0,0,0}
		},
		{
			{0,0,0,0},
			{0,5,5,0},
			{5,5,0,0},
			{0,0,0,0}
		},
		{
			{5,0,0,0},
			{5,5,0,0},
			{0,5,0,0},
			{0,0,0,0}
		}
	},
		{
		{
			{0,6,0,0},
			{6,6,6,0},
			{0,0,0,0},
			{0,0,0,0}
		},
		{
			{0,6,0,0},
			{0,6,6,0},
			{0,6,0,0},
			{0,0,0,0}
		},
		{
			{0,0,0,0},
			{6,6,6,0},
			{0,6,0,0},
			{0,0,0,0}
		},
		{
			{0,6,0,0},
			{6,6,0,0},
			{0,6,0,0},
			{0,0,0,0}
		}
	},
		{
		{
			{7,7,0,0},
			{0,7,7,0},
			{0,0,0,0},
			{0,0,0,0}
		},
		{
			{0,0,7,0},
			{0,7,7,0},
			{0,7,0,0},
			{0,0,0,0}
		},
		{
			{0,0,0,0},
			{7,7,0,0},
			{0,7,7,0},
			{0,0,0,0}
		},
		{
			{0,7,0,0},
			{7,7,0,0},
			{7,0,0,0},
			{0,0,0,0}
		}
	}
	,
	{
		{
			{0,0,0,0},
			{0,0,0,0},
			{0,0,0,0},
			{0,0,0,0}
		},
		{
			{0,0,0,0},
			{0,0,0,0},
			{0,0,0,0},
			{0,0,0,0}
		},
		{
			{0,0,0,0},
			{0,0,0,0},
			{0,0,0,0},
			{0,0,0,0}
		},
		{
			{0,0,0,0},
			{0,0,0,0},
			{0,0,0,0},
			{0,0,0,0}
		}
	}
};

_hiScore _hiscore = new _hiScore();

class _hiScore{
	/**
	 * Lines read "score name" with 3- and 4-digit scores padded to five, so a descending string
	 * sort ranks them, e.g. 01200 before 00900.
	 */
	public void loadScore()
	{
		displayScore = loadStrings ( "score.txt" );
		displayScore = sort ( displayScore);
		displayScore = reverse( displayScore);

		if( displayScore.length > 10 )
		{
		displayScore = subset( displayScore, 0, 10 );
		}

		println(displayScore);
	}


	public void draw()
	{
		fill ( 0 );
		// Black panel over the visible grid: 200 px wide, 23 rows of 20 px tall.
		rect (gridStartX, gridStartY, 200, 23 * 20 );

		fill ( 0, 255, 0 );
		text ( "HIGH SCORE", gridStartX + 30, gridStartY + 30);
		for ( int i = 0; i < displayScore.length; i++ )
		{
		text ( displayScore[i], gridStartX + 5, gridStartY + 80 + i * 20 );
		}

	}
}

Duree duree = new Duree();
int display_type = 1;


/**
 * Runs on java.util.Timer's thread, first at once, then every 60000 ms. From 1 the first run shows
 * the title (0); later runs flip the value, reloading scores before showing the list.
 */
class Duree extends TimerTask {

		Timer timer = new Timer();

		Duree(){
			timer.scheduleAtFixedRate(this,0,60000);
		}

		public void run(){

			if(display_type==1){
				display_type=0;
			}else{
				_hiscore.loadScore();
				display_type=1;
			}
		}
}

Console console = new Console();

/**
 * liste holds the logged lines, _ligne the index of the last one, and text_y the y of the input
 * line.
 */
class Console
{
	int text_y = 20;

	/**
	 * Logs the typed line in typed order; after index 23 is written, the log restarts at index 0
	 * and the input line returns to the top.
	 */
	public void retour_a_la_ligne(){
	
	StringBuffer sb = new StringBuffer(buff).reverse(); 
	text_y+=15;
	_ligne++;

	String currentString = sb.toString().trim();

	liste[_ligne]=currentString;

		if ( _ligne >= 23 ){
			text_y=20;
			_ligne = -1;  
		} 
	}

	/**
	 * go blocks play commands. showGameOver, raised in tetrStepDown, logs the end once and raises
	 * showNamePrompt, which logs the prompt once and switches to name entry.
	 */
	public void gameOver(){

		go = true;

		if(showGameOver)
		{

		_ligne++;
		text_y+=15;
		liste[_ligne] = "GAME OVER ";
		start=true;
		gameOver2=true;
		showNamePrompt = true;
		showGameOver=false;
		}

		if(showNamePrompt)
		{
		_ligne++;
		text_y+=15;
		liste[_ligne] = "Enter your name:";
		nb_partie++;

		gameOver2=false;
		enteringName = true;
		showNamePrompt=false;
		}
	}

	/**
	 * While idle, shows the title or the high scores by display_type; the start prompt is logged
	 * again each time a saved name raises showStartPrompt.
	 */
	public void startGame(){

		if(gameOver&&start)
		{
		if(display_type==0)
		{
		image (titleImage,gridStartX,gridStartY);
		}else{
		_hiscore.draw();
		}
		}

		if(showStartPrompt&&enteringName==false)
		{
		_ligne++;
		text_y+=15;
		liste[_ligne] = "Start game ? [yes / no]";
		showStartPrompt=false;
		}
	}

	/**
	 * Outside name entry, play (go false) matches the line against verif; a miss costs 200 points,
	 * floored at 0. While idle only verif[6] resets grid, queue, score and speed and starts play.
	 * In name entry the line becomes the name for a saved score.
	 */
	public void controle(){
	String c =buff.trim();
	// A single space, which the next trim removes.
	buff=" ";

	if(enteringName==false)
		{
			if(go==false)
			{
			//move left
			if( c.equals(verif[0]) ){
				if ( tetrCheckMove ( -1, 0 ) )
				{
					tetrPosX--;
				}
				move.trigger();

			//move right
			}else if( c.equals(verif[1]) ){
				if ( tetrCheckMove ( 1, 0 ) )
				{
					tetrPosX++;
				}

				move.trigger();

			//rotate left
			}else if ( c.equals(verif[2]) || c.equals(verif[5]) ){
				// tetrCheckRotate(1) has already shifted x if needed; the rotation is applied here
				// and the step timer restarted, giving a full interval after turning.
				if ( tetrCheckRotate (1) )
				{
				tetrRot++;
			tourne.trigger();
			timer = millis ();
				}

			//drop
		}else if ( c.equals(verif[3]) ){
					tetrDrop = true;
					_score+=100;
			//debug mode
			}else if( c.equals(verif[7]) ){
				_debug=true;
			}else if( !c.equals(verif[3]) || !c.equals(verif[2]) || !c.equals(verif[1]) || !c.equals(verif[0]) ){
			_ligne++;
			text_y+=15;
			liste[_ligne] = "Sorry, I didn't understand that";
			_score-=200;
			if(_score <= 0){
				_score=0;
			}

			}

			// Wraps tetrRot after the increment above; 4 becomes 0.
			if( tetrRot == 4 ) {
				tetrRot = 0; } if ( tetrRot == -1 )
				{ tetrRot = 3; } }else{
		if ( c.equals(verif[6]) ){
			gameOver=false;
			go=false;
			text_y=35;
			tetrLocked = false;
			_score =0;
			_ligne=0;
			speedDelay=1000;

			grid = new int[gridWidth][gridHeight];

			for ( int i = 0; i < gridWidth; i++ ){
				for ( int j = 0; j < gridHeight; j++ ){
					grid[i][j] = 0;
				}
			}

			tetrQueue = new int[maxQueue];
			for ( int i = 0; i < maxQueue; i++ )
			{
				tetrQueue[i] = round(random(0, 6));
			}
				
			tetrNew ();
		}else if( c.equals(verif[6]) == false ){
			_ligne++;
			text_y+=15;
			liste[_ligne] = "Sorry, I didn't understand that";
			}
		}
	}

	if(go&&enteringName)
	{

		// c is still reversed, so its first ten characters are the last ten typed and reversing
		// restores typed order: typing ABCDEFGHIJKL keeps CDEFGHIJKL.
		String playerName = c.substring(0, min(10, c.length()));

		println(playerName);
		playerName = new StringBuffer(playerName).reverse().toString(); 

		String texte = String.valueOf(_score);
		// Pads to five characters: 900 becomes 00900, 1200 becomes 01200.
		if (texte.length() == 4){
			texte = "0" + texte;
		}

		if (texte.length() == 3){
			texte = "00" + texte;
		}

		String string_result = new StringBuilder(texte).append(" ").append(playerName).toString();
		
		println(string_result);

		output.println(string_result);
		// Pushes the line to score.txt at once so loadScore can read it on its next run.
		output.flush();

		showStartPrompt=true;
		enteringName=false;
	}
}
	public void draw()
	{
		fill ( 0 );
		rect (5 * 60, 20, 23 * 20, 23 * 20 );

		// Hides the cursor for the first 250 ms of every 500 ms.
		if ( ( millis () % 500 ) < 250 )
		{
			noStroke();
			noFill();
		}
		else
		{
			noStroke();
			fill ( 0, 255, 0 );
		}

		float stringwidth = textWidth (buff);
		float cursorx = stringwidth + leftmargin;

		rect(cursorx+5*60, text_y+10, 10, 12);
		if (didntTypeYet){ 
			fill ( 0 ); 
		}


		// From the cursor, each character of buff, latest first, moves the origin left by its
		// width before drawing, so the line reads in typed order and ends at the cursor.
		pushMatrix();
		translate(cursorx, 0);

		// loop through characters we have so far and display each one reversed
		for (int i=0; i<buff.length(); i++) {
			char thechar = buff.charAt(i);
			translate(-textWidth(thechar), 0);
			fill ( 0, 255, 0 );
			text(thechar, 5*60, 20+text_y);
		}
		popMatrix();


		// Log lines run 15 px apart from y 40, up to index _ligne.
		for ( int i = 0; i < _ligne+1; i++ ){
			fill ( 0, 255, 0 );
			text( liste[i], 5*64, 40+i * 15 );
		}
	}
}

int leftmargin = 10;
int rightmargin = 20;

// Buffer used to store line we have so far
String buff = "";
// Flags whether any key has been pressed
boolean didntTypeYet = true;

/**
 * go blocks play commands, showGameOver and showNamePrompt are one-shot log requests, enteringName
 * makes the next line a name, and _debug enables arrow keys.
 */
boolean go, showGameOver, enteringName;
boolean _debug, showNamePrompt;
PFont font;

//high score
String [] displayScore;

// titles
PImage titleImage;

// 27 lines: after the last wrap check, at line 22, "Sorry", "GAME OVER", "Enter your name:" and the name can still follow
String[] liste = new String[27];
String[] nom_score={""};
String[] nom_score2;
/**
 * -1 means the log is empty.
 */
int _ligne = -1;
int nb_partie = -1;
/**
 * Commands in the reversed order buff stores text; 0 and 1 move, 2 turns, 3 drops, 6 starts a
 * game, 7 enables debug.
 */
String[] verif = {"tfel", "thgir", "nrut", "llaf", "edia", "nrut ", "sey", "gubed"};
String buff_nom3;





static public void main(String args[]) {
    // Launches the sketch by class name with the given window background colour.
    PApplet.main(new String[] { "--bgcolor=#d4d0c8", "tetris_adventure_2_us" });
}
}

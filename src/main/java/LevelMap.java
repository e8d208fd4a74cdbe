import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All level data is static, so loading a level replaces it for every instance. Layers are indexed
 * [column][row], 11 columns by GameScreen.levelRows rows of 16 px tiles.
 */
final class LevelMap
{  // Tile layers (11 columns x level rows)
	/* layer1-3: background decorations, platform: collision map
	   cinematic: opening cutscene tiles */
	static short[][] layer1, layer2, layer3, platform, cinematic;

	// Camera position (top-left of visible area in world pixels)
	static int cameraX, cameraY;


	// Visible tile range (recalculated from the camera)
	int startCol, startRow, endCol, endRow;

	// Tile sprite sheet images (all tiles from one level's tilesheet)
	static Image[] tiles;

	// Level folder names, indexed by levelId-1
	String [] levelNames = {
		"snowmountain",
		"ship",
		"jungle",
		"ruins",
		"warehouse",
		"woodhouse",
		"hideout",
		"lastlevel"
	};

	int levelId;

	// When set, solid platform tiles are drawn with the first tile (level 3)
	boolean markersEnabled;
	// Spawn markers read from the platform layer: x, y, code per entry
	static Vector spawnPoints;

	// Level height in pixels (rows * 16) and the largest camera Y
	static int levelHeightPx, maxCameraY;

	// Tile codes of the tile currently being drawn
	short tile1 = 0, tile2 = 0, tile3 = 0, tileCode = 0;

	// Debug overlay: shows tile codes on screen
	static boolean debugMode;
	static int debugX, debugY;

	// Smooth scrolling offsets: pixel offset within a tile
	int offsetX, offsetY;

	// Viewport size in tiles (12 cols, 14 rows = 192x224 visible area)
	int viewCols = 12;
	int viewRows = 14;

	// Scroll state used for partial redraws of the buffer
	boolean initialized;
	int bgColor;
	int tileCol, tileRow, lastX, lastY;
	int[] tilePos = new int[2];


	public LevelMap() {
	}

	public final void load(int lvl, int st)
	{
		// Level 8 keeps every layer, the tile sheet and the buffer from the previous level; only
		// markersEnabled is reset.
		if (lvl != 8)
		{
			// Clear spawn points
			spawnPoints = new Vector();

			initialized = false;

			levelId = lvl;
			// 60 rows give 960 px, and maxCameraY becomes 752, the camera Y at which 208 px of
			// view touch the bottom.
			levelHeightPx = GameScreen.levelRows * 16;
			maxCameraY = levelHeightPx - 208;

			clampCamera(0, st);

			// Render buffer: 192x224 (viewport plus one tile)
			MainCanvas.viewImage = Image.createImage(192, 224);
			MainCanvas.viewGraphics = MainCanvas.viewImage.getGraphics();

			// Allocate tile layer arrays (11 columns x level rows)
			layer1 = new short[11][GameScreen.levelRows];
			layer2 = new short[11][GameScreen.levelRows];
			layer3 = new short[11][GameScreen.levelRows];
			platform = new short[11][GameScreen.levelRows];

			if (lvl == 1)
				cinematic = new short[11][7];
		}

		// Only level 3 draws the first tile over solid platform tiles
		markersEnabled = false;

		switch (lvl)
		{
			case 3:
				markersEnabled = true;
			break;
		}

		if (lvl != 8)
		{
			// Load tile sprite sheet for this level
			try
			{
				// levelNames is 0-based, so level 1 reads entry 0. If loading throws, tiles keeps
				// its previous sheet.
				tiles = SpriteLoader.loadTiles(levelNames[levelId-1], (short)16, (short)16);

			}
			catch (Exception e)
			{}

			// Load and parse tile layer data from binary files
			loadLayers();
		} 
	}

	private void loadLayers()
	{
		// Cutscene layer (intro level only)
		if (levelId == 1)
			loadLayer("/cinematics/snowmountain/layer", cinematic, false);

		// Background layers (tile data only, no spawn markers)
		loadLayer("/levels/" + levelNames[levelId-1] + "/layer1", layer1, false);
		loadLayer("/levels/" + levelNames[levelId-1] + "/layer2", layer2, false);
		loadLayer("/levels/" + levelNames[levelId-1] + "/layer3", layer3, false);

		// Platform layer may contain markers at special tile codes:
		// 2-4 = spawn points, 6 and 7 = positions stored in GameScreen
		loadLayer("/levels/" + levelNames[levelId-1] + "/platform", platform, true);
	}

	private void loadLayer(String path, short[][] l, boolean pt)
	{
		InputStream i = null;
		try
		{
			// A missing file leaves the layer all zeros, and code 0 draws nothing.
			if ((i = getClass().getResourceAsStream(path)) != null)
			{
				readLayer(i, l, pt);
				i.close();
			}

		}
		catch (Exception e)
		{}
	}

	private static void readLayer(InputStream i, short[][] l, boolean pt)
	{
		// One byte per tile, in rows of 11 bytes. A byte past the array end throws, which stops
		// reading and keeps what was already read.
		int x = 0, y = 0, k = 0;
		
		try
		{
			while ((k = i.read()) != -1)
			{
				l[x][y] = (short)k;

				if (pt)  // Platform layer: check for marker tiles
				{ 
					// Marker codes stay in platform, so getTile returns them for those cells.
					switch (l[x][y])
					{
					// 6 = position stored in healthPickupX / healthPickupY
					case 6:
					{
						int x1 = x << 4;
						int y1 = y << 4;

						// Markers on the left or right edge move 8px inward
						if (x1 == 0)
							x1 += 8;

						else if (x1 == 167 - 7)
							x1 -= 8;

						// GameScreen.healthPickupCount is the count for healthPickupX and healthPickupY. It and shurikenPickupCount
						// are only incremented here, never reset.
						GameScreen.healthPickupX[GameScreen.healthPickupCount] = (short)x1;
						GameScreen.healthPickupY[GameScreen.healthPickupCount] = (short)y1;
						GameScreen.healthPickupCount++;
					}
					break;

					// 7 = shuriken pickup placement
					case 7:
					{
						int x1 = x << 4;
						int y1 = y << 4;

						// Markers on the left or right edge move 8px inward
						if (x1 == 0)
							x1 += 8;

						else if (x1 == 167 - 7)
							x1 -= 8;

						GameScreen.shurikenPickupX[GameScreen.shurikenPickupCount] = (short)x1;
						GameScreen.shurikenPickupY[GameScreen.shurikenPickupCount] = (short)y1;
						GameScreen.shurikenPickupCount++;
					}
					break;

					// 2-4 = spawn points (x, y and code)
					case 2:
					case 3:
					case 4:
					{
						Integer x1 = new Integer(x << 4);
						Integer y1 = new Integer(y << 4);
						Integer l1 = new Integer(l[x][y]);
						// Three elements per marker, so readers step through spawnPoints by 3.
						// These positions get no edge shift.
						spawnPoints.addElement(x1);
						spawnPoints.addElement(y1);
						spawnPoints.addElement(l1);
					}
					break;
					
					default:
					break;
					}
				}
				
				x++;

				if (x >= 11)
				{
					x = 0;
					y++;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	final void clampCamera(int camerax, int cameray)
	{
		// Any camerax ends as 0, since 11 tiles make 176 px, the screen width. cameraY stays
		// within 0 to maxCameraY: with levelHeightPx 960, 800 becomes 752.
		cameraX = camerax < 0 ? 0 : (camerax + 0xb0) >= 176 ? 0 : camerax;
		cameraY = cameray < 0 ? 0 : (cameray + 208) >= levelHeightPx ? maxCameraY : cameray;

		// One spare tile on each side, clamped to the map. cameraY 100 gives rows 5 to 20.
		startCol = (cameraX / 16) - 1;
		startRow = (cameraY / 16) - 1;
		endCol = ((Math.abs(cameraX) + 176) / 16) + 1;
		endRow = ((Math.abs(cameraY) + 208) / 16) + 1;

		if (endCol > 11)
			endCol = 11;

		if (endRow > GameScreen.levelRows)
			endRow = GameScreen.levelRows;

		if (startCol < 0)
			startCol = 0;

		if (startRow < 0)
			startRow = 0;
	}

	final void paint(Graphics gr)
	{
		// Anchor 20 is Graphics.TOP | LEFT.
		gr.drawImage(MainCanvas.viewImage, 0 - offsetX, 0 - offsetY, Graphics.TOP | Graphics.LEFT);

		if (debugMode)
		{
			gr.setColor(255, 0, 0);
			gr.drawString("" + tileCode, debugX, debugY, Graphics.TOP | Graphics.LEFT);
		}
	}

	public static short getTile(int x, int y)
	{
		// Arithmetic shift floors, so x -1 gives column -1 and returns -1 instead of reading
		// column 0.
		int tx = x >> 4;
		int ty = y >> 4;

		// Bounds check: out-of-range returns -1
		if (tx < 0 || tx >= 11 || ty < 0 || ty >= GameScreen.levelRows)
			return -1;

		return platform[tx][ty];
	}

	public final void render()
	{
		// Fill canvas with level-specific background color
		switch (levelId)
		{
		case 1:
			MainCanvas.viewGraphics.setColor(50, 125, 191);
			bgColor = MainCanvas.viewGraphics.getColor();
		break;
		
		case 2:
			MainCanvas.viewGraphics.setColor(255, 203, 44);
			bgColor = MainCanvas.viewGraphics.getColor();
		break;
		
		case 3:
			MainCanvas.viewGraphics.setColor(107, 174, 209);
			bgColor = MainCanvas.viewGraphics.getColor();
		break;
		
		case 4:
			MainCanvas.viewGraphics.setColor(152, 227, 252);
			bgColor = MainCanvas.viewGraphics.getColor();
		break;
		
		case 6:
			MainCanvas.viewGraphics.setColor(43, 139, 163);
			bgColor = MainCanvas.viewGraphics.getColor();
			break;

		default:
			bgColor = MainCanvas.viewGraphics.getColor();
		break;
		}

		MainCanvas.viewGraphics.fillRect(0, 0, 176, 208);

		int xoff;
		int yoff;
		// Tiles land on the buffer's 16 px grid, and paint applies the remainder. cameraY 100
		// gives offsetY 4 and startRow 6, and row 6 lands at y 0.
		int xoff1 = offsetX = cameraX % 16;
		int yoff1 = offsetY = cameraY % 16;
		startRow = 0;

		if(cameraX > 0)
		    startCol = cameraX >> 4;
		else
		    startCol = 0;

		if(cameraY > 0)
		    startRow = cameraY >> 4;
		else
		    startRow = 0;

		// These are the baseline for scroll, so render has to run before the first scroll call.
		tileCol = cameraX >> 4;
		tileRow = cameraY >> 4;
		lastX = cameraX;
		lastY = cameraY;
		endCol = startCol + viewCols;
		endRow = startRow + viewRows;

		if(endCol > 11) endCol--;
		// One decrement is enough: with cameraY at most maxCameraY, startRow is at most levelRows
		// - 13, so endRow is at most levelRows + 1.
		if(endRow > GameScreen.levelRows) endRow--;


		// Draw tile layers for the visible region
		MainCanvas.viewGraphics.setClip(0, 0, 192, 224);

		for(int tiley = startRow; tiley < (endRow); tiley++)
		{
		    for (int tilex = startCol; tilex < (endCol); tilex++)
		    {
		    	xoff = -cameraX + (tilex << 4);
		    	yoff = -cameraY + (tiley << 4);
		    	tile1 = layer1[tilex][tiley];
		    	tile2 = layer2[tilex][tiley];
		    	tile3 = layer3[tilex][tiley];
		    	tileCode = platform[tilex][tiley];
			try
			{
			    // Codes are 1-based into tiles, with 0 meaning empty; layer3 draws over layer2,
			    // which draws over layer1.
			    if (tile1 != 0)
				MainCanvas.viewGraphics.drawImage(tiles[tile1 - 1],  xoff + xoff1, yoff + yoff1, Graphics.TOP | Graphics.LEFT);
			    
				if (tile2 != 0)
				MainCanvas.viewGraphics.drawImage(tiles[tile2 - 1], xoff + xoff1, yoff + yoff1, Graphics.TOP | Graphics.LEFT);
				
				if (tile3 != 0)
				MainCanvas.viewGraphics.drawImage(tiles[tile3 - 1], xoff + xoff1, yoff + yoff1, Graphics.TOP | Graphics.LEFT);
				
			    if (GameScreen.levelIndex == 3 && markersEnabled)
				{
				if (tileCode == 1 && tiley != 40)
				    MainCanvas.viewGraphics.drawImage(tiles[0], xoff + xoff1, yoff + yoff1, Graphics.TOP | Graphics.LEFT);
				}

				if(debugMode)
				{
		    	    	MainCanvas.viewGraphics.setColor(255, 0, 0);
					    MainCanvas.viewGraphics.drawString("" + tileCode, xoff + xoff1, yoff + yoff1, Graphics.TOP | Graphics.LEFT);
				}
			}
			catch (Exception e)
			{}
		    }
		}
	}

	public final void scroll()
	{
		// Moves the buffer by at most one tile per pass and redraws the uncovered tile row
		int offx = cameraX - lastX;
		int offy = cameraY - lastY;
		int extraX = 0;
		int extraY = 0;
		int xoff = 0;
		int yoff = 0;
		int xx = 0;
		int yy = 0;
		
		// offy 40 runs as passes of 16, 16 and 8, so each pass moves at most one tile row.
		do
		{
			if(extraX == 0)
			{
			    if(offx > 16)
			    {
				extraX = offx - 16;
				offx -= extraX;
			    }
			    else if(offx < -16)
			    {
				extraX = offx + 16;
				offx -= extraX;
			    }
			}
			else
			{
			    offx = extraX;
			    extraX = 0;
			}
			
			if(extraY == 0)
			{
			    if(offy > 16)
			    {
				extraY = offy - 16;
				offy -= extraY;
			    }
			    else if(offy < -16)
			    {
				extraY = offy + 16;
				offy -= extraY;
			    }
			}
			else
			{
			    offy = extraY > 16 ? 16 : extraY < -16 ? -16 : extraY;
			    extraY -= offy;
			}

			
			xoff = 0;
			yoff = 0;
			xx = 0;
			yy = 0;
			
			try {
			// Horizontal movement takes the pass, and vertical is handled only when offx is 0. xx
			// marks a vertical row shift, yy a horizontal column shift.
			if(offx != 0)
			{
			    if(offx < 0)
			    {
				if((offsetX + offx) < 0)
				{
				    if(tileCol >= 1)
				    {
					tileCol--;
					offsetX += (16 + offx);
					yy = 1;
					yoff = 16;
				    }
				}
				else
				    offsetX += offx;
			    }
			    else if((offsetX + offx) >= 16)
			    {
				if(tileCol < -1)
				{
				    tileCol++;
				    offsetX += (offx - 16);
				    yy = 1;
				    yoff = -16;
				}
			    }
			    else
				offsetX += offx;
			}
			else if(offy != 0)
			{
			    if(offy < 0)
			    {
				if((offsetY + offy) < 0)
				{
				    if(tileRow >= 1)
				    {
					tileRow--;
					offsetY += (16 + offy);
					xx = 1;
				    }
				}
				else
				    offsetY += offy;
			    }
			    else if((offsetY + offy) >= 16)
			    {
				// At the last row the step is dropped and offsetY stays. This limit keeps tileRow
				// + 13 inside the layers.
				if(tileRow < (GameScreen.levelRows - 14))
				{
				    tileRow++;
				    offsetY += (offy - 16);
				    xx = 1;
				}
			    }
			    else
				offsetY += offy;
			}
			} catch (Exception e) {
			}
			
			try {
			if (xx != 0 || yy != 0)
			{
			    	// The buffer is copied onto itself in 16 px bands, ordered so each band reads
			    	// pixels not yet overwritten.
			    	if(xx != 0)
			    	{
					if(offy > 0)
					{
					    for(int i = 0; i < 208; i+= 16)
					    {
						    MainCanvas.viewGraphics.setClip(0, (0 + i), 208, 16);
						    MainCanvas.viewGraphics.drawImage(MainCanvas.viewImage, 0 + yoff, 0 + xoff + -16, Graphics.TOP | Graphics.LEFT);
					    }
					}
					else
					{
					    for(int i = 0; i < 208; i+= 16)
					    {
						MainCanvas.viewGraphics.setClip(0, 208 - i, 192, 16);
						MainCanvas.viewGraphics.drawImage(MainCanvas.viewImage, 0 + yoff, 0 + xoff + 16, Graphics.TOP | Graphics.LEFT);
					    }
					}
			    	}
	            		else
	            		{
					if(offx > 0)
					{
					    for(int i = 0; i < 176; i+= 16)
					    {
						MainCanvas.viewGraphics.setClip(0 + i, 0, 16, 224);
						MainCanvas.viewGraphics.drawImage(MainCanvas.viewImage, -16, 0, Graphics.TOP | Graphics.LEFT);
					    }
					}
					else if(offx < 0)
					{
					    for(int i = 0; i < 176; i += 16)
					    {
						MainCanvas.viewGraphics.setClip(176 - i, 0, 16, 224);
						MainCanvas.viewGraphics.drawImage(MainCanvas.viewImage, 16, 0, Graphics.TOP | Graphics.LEFT);
					    }
					}
	            		}
			}
			} catch (Exception e) {
			}
			
			try {
			try {
			if(xx != 0)
			    if(offy < 0)
			    {
				    MainCanvas.viewGraphics.setClip(0, 0, 192, 16);
				    for(int tiley = 0; tiley < (1); tiley++)
				    {
					int yoff1 = tiley << 4;
					int xtile = tileCol;
					for (int tilex = 0; tilex < 192 && xtile < 11; tilex += 16,xtile++)
					{
						// The cell is cleared first so transparent tile pixels don't show the
						// shifted old content.
						MainCanvas.viewGraphics.setColor(bgColor);
						MainCanvas.viewGraphics.fillRect(xoff = tilex, yoff = yoff1, 16, 16);

						if (layer1[xtile][tileRow + tiley] != 0)
						    MainCanvas.viewGraphics.drawImage(tiles[layer1[xtile][tileRow + tiley] - 1], xoff, yoff, Graphics.TOP | Graphics.LEFT);
					    
						if (layer2[xtile][tileRow + tiley] != 0)
						MainCanvas.viewGraphics.drawImage(tiles[layer2[xtile][tileRow + tiley] - 1], xoff, yoff, Graphics.TOP | Graphics.LEFT);
						
						if (layer3[xtile][tileRow + tiley] != 0)
						MainCanvas.viewGraphics.drawImage(tiles[layer3[xtile][tileRow + tiley] - 1], xoff, yoff, Graphics.TOP | Graphics.LEFT);
					    
					    if (markersEnabled && platform[xtile][tileRow + tiley] == 1 && tileRow + tiley != 40 && GameScreen.levelIndex == 3)
						    MainCanvas.viewGraphics.drawImage(tiles[0], xoff, yoff, Graphics.TOP | Graphics.LEFT);
					    
						if(debugMode)
						{
                                                    short tile = platform[xtile][tileRow + tiley];
                            				    MainCanvas.viewGraphics.setColor(255, 0, 0);
                        					    MainCanvas.viewGraphics.drawString("" + tile, xoff, yoff, Graphics.TOP | Graphics.LEFT);
						}
					}
				}
			    }
			    else if(tileRow + 11 <= (GameScreen.levelRows - 1))
			    {
				    // The buffer holds 14 rows, tileRow to tileRow + 13, so the new bottom row
				    // goes into the strip at y 208.
				    MainCanvas.viewGraphics.setClip(0, 208, 192, 16);
				    for(int tiley = 0; tiley < (1); tiley++)
				    {
					int yoff1 = 208 + (tiley << 4);
					int xtile = tileCol;
					for (int tilex = 0; tilex < 192 && xtile < 11; tilex += 16,xtile++)
					{
						MainCanvas.viewGraphics.setColor(bgColor);
						MainCanvas.viewGraphics.fillRect(xoff = tilex, yoff = yoff1, 16, 16);

						if (layer1[xtile][tileRow + 13] != 0)
						    MainCanvas.viewGraphics.drawImage(tiles[layer1[xtile][tileRow + 13] - 1], xoff, yoff, Graphics.TOP | Graphics.LEFT);
					    
						if (layer2[xtile][tileRow + 13] != 0)
						MainCanvas.viewGraphics.drawImage(tiles[layer2[xtile][tileRow + 13] - 1], xoff, yoff, Graphics.TOP | Graphics.LEFT);
						
						if (layer3[xtile][tileRow + 13] != 0)
						MainCanvas.viewGraphics.drawImage(tiles[layer3[xtile][tileRow + 13] - 1], xoff, yoff, Graphics.TOP | Graphics.LEFT);
					    
					    if (markersEnabled && platform[xtile][tileRow + 13] == 1 && tileRow + 13 != 40 && GameScreen.levelIndex == 3)
						    MainCanvas.viewGraphics.drawImage(tiles[0], xoff, yoff, Graphics.TOP | Graphics.LEFT);
					    
						if(debugMode)
						{
                                                    short tile = platform[xtile][tileRow + 13];
                            				    MainCanvas.viewGraphics.setColor(255, 0, 0);
                        					    MainCanvas.viewGraphics.drawString("" + tile, xoff, yoff, Graphics.TOP | Graphics.LEFT);
						}
					}
				}
			    }
			}
			catch (Exception e)
			{
			}
			} catch (Exception e) {
			}
		} while(extraX != 0 || extraY != 0);
		
		lastX = cameraX;
		lastY = cameraY;
	}

	static void setTile(int x, int y, int id)
	{
		// Coordinates must lie inside the map; others throw ArrayIndexOutOfBoundsException.
		platform[x >> 4][y >> 4] = (short)id;
	}

	public final int[] tileOrigin(int x, int y)
	{
		// Returns the shared tilePos snapped to the tile's top-left, e.g. (37, 50) gives (32, 48),
		// so copy it before the next call. Outside the map a new {-1, -1} is returned.
		tilePos[0] = x >> 4;
		tilePos[1] = y >> 4;

		int tx = tilePos[0];
		int ty = tilePos[1];

		if (tx >= 0 && tx < 11 && ty >= 0 && ty < GameScreen.levelRows)
		{
			tilePos[0] = (tx << 4);
			tilePos[1] = (ty << 4);
			return tilePos;
		} 

		return new int[]{-1,-1};
	}

}

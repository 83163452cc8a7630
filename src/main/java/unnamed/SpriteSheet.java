package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Loads an image that holds a grid of tiles and splits it into tiles.
 * Loaded sheets are cached by resource name.
 */
public class SpriteSheet
{
	/** Tiles */
	private Glyph tiles[];
	/** The width of each tile */
	protected int tileWidth = 0;
	/** The height of each tile */
	protected int tileHeight = 0;
	/** A cache of all of the sheets */
	private static Hashtable cache = new Hashtable();
	/** The number of tiles */
	private int tileCount = 0;
	/** Scale percent */
	private final int scalePercent = Features.getIntOption(119);
	private Vector tileList = new Vector();
	/** The sheet that will be used for the tiles */
	private Image image;
	
	/** 
	 * Gets a tile of the sheet.
	 * @param index The index of the tile to get
	 * @return The tile, or null if the index is out of range
	 */
	public Glyph getTile(int index)
	{
		if (index < 0 || index >= this.getTileCount())
		{
			return null;
		}
		return tiles[index];
	}
	
	/**
	 * Gets the number of tiles in the tile sheet
	 * @return The number of tiles in the tile sheet
	 */
	public int getTileCount()
	{
		if (tiles == null)
		{
			return 0;
		}
		return tiles.length;
	}
	
	/** 
	 * Gets the width of each tile
	 * @return The width of each tile
	 */
	public final int getTileWidth()
	{
		return tileWidth;
	}

	/**
	 * Gets the height of each tile
	 * @return The height of each tile
	 */
	public final int getTileHeight()
	{

		return tileHeight;
	}
	
	public final void loadByColumns( String spriteName, int columns )
	{
		Image temp;
		if ( ( temp = loadImage(spriteName) ) == null )
		{
			return;
		}
		int height = temp.getHeight();
		int width = temp.getWidth();

		// Integer division drops leftover pixels; with width 100 and 3 columns each tile is 33
		// wide and the loop below makes a fourth, 1 pixel column.
		this.tileWidth = width / columns;
        this.tileHeight = height;
		
		Vector images = new Vector();
		// Tiles span the full image height, so this outer loop always runs once.
		for (int row = 0; row < height; row += tileHeight)
		{
			for (int column = 0; column < width; column += tileWidth)
			{
				images.addElement(new Glyph (temp, column, row, tileWidth, tileHeight));
			}
		}
		
		this.tiles = new Glyph[images.size()];
		images.copyInto(this.tiles);
	}

	
	/**
	 * This will load the sprite sheet image given the filename of the sprite
	 * sheet and the size that each of the parts will be (allowing them to be
	 * different sizes than a square).
	 * @param spriteName The name of the sprite sheet resource
	 * @param sizeX The width of each tile
	 * @param sizeY The height of each tile
	 */
	public void loadBySize(String spriteName, int sizeX, int sizeY)
	{
		Image temp;
		if ( ( temp = loadImage(spriteName)) == null )
		{
			return;
		}
		
		int height = temp.getHeight();
		int width = temp.getWidth();
		
		// -1 selects a default size
		if (sizeX == -1)
		{
			// A -1 width becomes the smaller image side; a 40 by 16 strip gives 16-wide tiles, 3
			// across with an 8-pixel remainder tile.
			sizeX = Math.min(height, width);
		}
		if (sizeY == -1)
		{
			sizeY = height;
		}
		this.tileWidth = sizeX;
		this.tileHeight = sizeY;
		
		Vector images = new Vector();
		for (int row = 0; row < height; row += sizeY)
		{
			for (int column = 0; column < width; column += sizeX)
			{
				images.addElement(new Glyph (temp, column, row, sizeX, sizeY));
			}
		}
		
		this.tiles = new Glyph[images.size()];
		images.copyInto(this.tiles);
	}
	
	/**
	 * This will attempt prepare a sprite sheet for use
	 * @param tileWidth The width of each tile
	 * @param tileHeight The height of each tile
	 * @param image The image that holds the tiles
	 */
	private void applySize(int tileWidth, int tileHeight, Image image)
	{
		// Both -1 sizes take the image height, so sheets loaded by load are treated as rows of
		// square tiles, height by height.
		int maxDimension = image.getHeight(); 
		
		if (tileWidth == -1)
		{
			tileWidth = maxDimension;
		}
		if (tileHeight == -1)
		{
			tileHeight = maxDimension;
		}
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
	}
	
	/**
	 * This will attempt to load a SpriteSheet.
	 * @param spriteSheet The sprite sheet resource name
	 * @return The cached or newly loaded sprite sheet
	 */
	public static SpriteSheet load(String spriteSheet)
	{
		SpriteSheet result;
		if ((result = ((SpriteSheet)cache.get(spriteSheet))) != null)
		{
			return result;
		}

		result = new SpriteSheet();
		
		try
		{
			result.image = loadImage(spriteSheet);
			if (result.image != null)
			{
				result.applySize(-1, -1, result.image);
				int columns = result.image.getWidth() / result.tileWidth ;
				int rows = result.image.getHeight() / result.tileHeight;
				// Partial tiles are dropped: a 100 by 32 image makes 3 tiles of 32.
				result.tileCount = columns * rows;
				
				if(result.scalePercent != 100) {
					// At 50 percent, 32-pixel tiles become 16; the scaled image is exactly columns
					// by rows of those tiles.
					int sizeX = result.tileWidth * result.scalePercent / 100 ;
					int sizeY = result.tileHeight * result.scalePercent / 100 ;
					int scaledWidth = columns * sizeX;
					int scaledHeight = rows * sizeY;
					Image source = result.image;
					int width  = source.getWidth();
					int height  = source.getHeight();
					// bilinear resampling with 16.16 fixed-point source positions
					int stepX = (width << 16) / scaledWidth;
					int stepY = (height << 16) / scaledHeight;
					int sourceY = 0;
					int row = 0;
					int[] pixels = new int[width * height];
					int[] scaled = new int[scaledWidth * scaledHeight];
					source.getRGB(pixels, 0, width, 0, 0, width, height);
					// The last two target rows and columns are never written and stay transparent
					// zero; stopping short keeps the +1 and +width neighbours inside the source
					// array.
					for (; row < scaledHeight - 2; row++)
					{
						int sourceX = 0;
						int column = 0;
						while (column < scaledWidth - 2)
						{
							int topLeft = pixels[width * (sourceY >> 16) + (sourceX >> 16)];
							int bottomLeft = pixels[width * (sourceY >> 16) + (sourceX >> 16) + width];
							int topRight = pixels[width * (sourceY >> 16) + (sourceX >> 16) + 1];
							int bottomRight = pixels[width * (sourceY >> 16) + (sourceX >> 16) + width + 1];
							// The constant is 1/65536, turning 16.16 positions into floats whose
							// fractional part weights the neighbours.
							float positionX = sourceX * 1.5258789e-05F;
							float fractionX = positionX - (int) positionX;
							float positionY = sourceY * 1.5258789e-05F;
							float fractionY = positionY - (int) positionY;
							// Unsigned shift keeps alpha in 0..255 for opaque pixels whose top bit
							// is set.
							int alpha0 = topLeft >>> 24;
							int red0 = topLeft >> 16 & 0xff;
							int green0 = topLeft >> 8 & 0xff;
							int blue0 = topLeft & 0xff;
							int alpha1 = bottomLeft >>> 24;
							int red1 = bottomLeft >> 16 & 0xff;
							int green1 = bottomLeft >> 8 & 0xff;
							int blue1 = bottomLeft & 0xff;
							int alpha2 = topRight >>> 24;
							int red2 = topRight >> 16 & 0xff;
							int green2 = topRight >> 8 & 0xff;
							int blue2 = topRight & 0xff;
							int alpha3 = bottomRight >>> 24;
							int red3 = bottomRight >> 16 & 0xff;
							int green3 = bottomRight >> 8 & 0xff;
							int blue3 = bottomRight & 0xff;
							// Interpolates down the left column first, then across to the right
							// column's interpolated value.
							float alpha = alpha0 + (alpha1 - alpha0) * fractionY;
							float red = red0 + (red1 - red0) * fractionY;
							float green = green0 + (green1 - green0) * fractionY;
							float blue = blue0 + (blue1 - blue0) * fractionY;
							scaled[scaledWidth * row + column] = (int) (alpha + (alpha2 + (alpha3 - alpha2) * fractionY - alpha) * fractionX) << 24
									| (int) (red + (red2 + (red3 - red2) * fractionY - red) * fractionX) << 16
									| (int) (green + (green2 + (green3 - green2) * fractionY - green) * fractionX) << 8
									| (int) (blue + (blue2 + (blue3 - blue2) * fractionY - blue) * fractionX);
							column++;
							sourceX += stepX;
						}
						sourceY += stepY;
					}
					result.image = Image.createRGBImage(scaled, scaledWidth, scaledHeight, true);
					// Rows and columns of the scaled image are then treated as scaled tiles.
					result.applySize(sizeX, sizeY, result.image);
				}
				result.tileList.removeAllElements();
				for (int count = 0; count < result.tileCount; ++count)
				{
					// Each tile is taken by its index and the tile size in the final image.
					result.tileList.addElement(new Glyph (result.image, result.tileWidth, result.tileHeight, count));
				}
				result.tiles = new Glyph[result.tileList.size()];
				result.tileList.copyInto(result.tiles);
			}
		}
		catch (Exception e) {}
		
		cache.put(spriteSheet, result);
		return result;
	}
	
	/**
	 * Gets an image from an resource
	 * @param path The path to load the iamge from
	 * @return The image to load, or null if it could not be loaded
	 */
	public static Image loadImage(String path)
	{
		Image image = null;
		try
		{
			image = Image.createImage(path);
		}
		catch (Exception e) {
		} catch( OutOfMemoryError ex ) {
            image = null;
		}
		
		return image;
	}
}

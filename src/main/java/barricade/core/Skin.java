package barricade.core;

import barricade.Barricade;

import java.awt.Color;
import java.awt.Image;

/**
 * Holds a skin's original images, loaded at cell size, and the current copies scaled from them.
 * Every current cell image must measure exactly xCellSize by yCellSize, or construction and
 * resizing throw.
 */
public class Skin {
	// Player number for this skin
	private int playerNumber = -1;

	// Previous (current) images. This is the original images resized.
	// That is, if the resizing % is 100% these images are the original images.
	private Image boardImagePattern = null; 
	private Image[] indicatorImages = null;
	private Image playCellImage = null;
	private Image goalCellImage = null;
	private Image outCellImage = null;
	private Image stoneCellImage = null;
	private Image stonePawnImage = null;

	// Number of player images arrays must be of length playerNumber.
	private Image[] playerPawnImages = null;        
	private Image[] playerHomeCellImages = null;
	private Color[] playerColors = null;

	// Other (current) data in the skin
	// Time for a full indication to appear
	private int indicatorTime = -1;
	/**
	 * Current cell size in pixels. It equals the original size until resizeAllImages is called.
	 */
	private int xCellSize = -1;
	private int yCellSize = -1;

	// Original images and data. These are never modified once set. These are
	// the images loaded from the skin file, *not* resized.
    private final Image[] origIndicatorImages;
    private final Image origPlayCellImage;
    private final Image origGoalCellImage;
    private final Image origOutCellImage;
    private final Image origStoneCellImage;
    private final Image origStonePawnImage;
    private final Image[] origPlayerPawnImages;
    private final Image[] origPlayerHomeCellImages;
    private final int origXCellSize;
    private final int origYCellSize;

    
    // Constructor has all original images, the indicator image time, and the 
    // player colors as parameters. This are never modified afterwards. 
    public Skin(int playerNumber,
    		    Image boardImagePattern,
    		    Image[] origIndicatorImages, 
    		    int indicatorTime,
    		    int origXCellSize,
    		    int origYCellSize,
    		    Image origPlayCellImage,
    		    Image origGoalCellImage,
    		    Image origOutCellImage,
    		    Image origStoneCellImage,
    		    Image origStonePawnImage,
    		    Image[] origPlayerPawnImages,
    		    Image[] origPlayerHomeCellImages,
    		    Color[] playerColors) {
    	
    	// Check player data consistency
    	if (origPlayerPawnImages.length != playerNumber) {
    		// Each per-player array must hold one entry per player, so indexes 0 to playerNumber-1
    		// are valid in all three.
    		throw new IllegalStateException("Inconsistent skin: player number is "
    				+ playerNumber + " whereas array for player pawn images has " + 
    				(origPlayerPawnImages.length));
    	}
		if (origPlayerHomeCellImages.length != playerNumber) {
    		throw new IllegalStateException("Inconsistent skin: player number is "
    				+ playerNumber + " whereas array for player home cell images has " + 
    				(origPlayerHomeCellImages.length));
    	}
    	if (playerColors.length != playerNumber) {
    		throw new IllegalStateException("Inconsistent skin: player number is "
    				+ playerNumber + " whereas array for player colors has " + 
    				(playerColors.length));
    	}
    	this.playerNumber = playerNumber;
    	this.playerColors = playerColors;
    	
    	// Set up other data 
    	this.indicatorTime = indicatorTime;

    	// Set up orignal images - these are never modified
    	this.boardImagePattern = boardImagePattern;
    	this.origIndicatorImages = origIndicatorImages;
    	this.origPlayCellImage = origPlayCellImage;
    	this.origGoalCellImage = origGoalCellImage;
    	this.origOutCellImage = origOutCellImage;
    	this.origStoneCellImage = origStoneCellImage;
    	this.origStonePawnImage = origStonePawnImage;
    	this.origPlayerPawnImages = origPlayerPawnImages;
    	this.origPlayerHomeCellImages = origPlayerHomeCellImages;
    	this.origXCellSize = origXCellSize;
    	this.origYCellSize = origYCellSize; 
    	
    	// Set up the original images as current ones
    	this.indicatorImages = this.origIndicatorImages;
    	this.playCellImage = this.origPlayCellImage;
    	this.goalCellImage = this.origGoalCellImage;
    	this.outCellImage = this.origOutCellImage;
    	this.stoneCellImage = this.origStoneCellImage;
    	this.stonePawnImage = this.origStonePawnImage;
    	this.playerPawnImages = this.origPlayerPawnImages;        
    	this.playerHomeCellImages = this.origPlayerHomeCellImages;
    	this.xCellSize = this.origXCellSize;
    	this.yCellSize = this.origYCellSize;
    	
    	// Original images must already be exactly origXCellSize by origYCellSize, or construction
    	// fails.
    	checkCellImagesSize();
    }
    
    
    // Return the player number for this skin
    public int getPlayerNumber() {
    	return playerNumber;
    }
    
    // Accessor methods for the current images and data.
    public Image getBoardImagePattern() {
    	return boardImagePattern;
    }
    /**
     * Returns the internal array itself, so changes made by the caller alter the skin.
     */
    public Image[] getIndicatorImages() {
    	return indicatorImages;
    }
    public int getIndicatorTime() {
    	return indicatorTime;
    }
    public int getXCellSize() {
    	return xCellSize;
    }
    public int getYCellSize() {
    	return yCellSize;
    }
    public Image getPlayCellImage() {
    	return playCellImage;
    }
    public Image getGoalCellImage() {
    	return goalCellImage;
    }    
    public Image getOutCellImage() {
    	return outCellImage;
    }    
    public Image getStoneCellImage() {
    	return stoneCellImage;
    }    
    public Image getStonePawnImage() {
    	return stonePawnImage;
    }
    /**
     * Player indexes run from 0 to playerNumber-1. Others throw ArrayIndexOutOfBoundsException.
     */
    public Image getPlayerPawnImage(int player) {
    	return playerPawnImages[player];
    }    
    public Image getPlayerHomeCellImage(int player) {
    	return playerHomeCellImages[player];
    }     
    public Color getPlayerColor(int player) {
    	return playerColors[player];
    }

    // Accessor methods for original data.
    public int getOriginalXCellSize() {
    	return origXCellSize;
    }
    public int getOriginalYCellSize() {
    	return origYCellSize;
    }
    
    /*
     * Set the images to a new size based on the original size. Resizing does not
     * accumulate.
     */
    public void resizeAllImages(double resizingPercent) {
    	// Only zero is rejected. Every size is computed from the originals, so calling with 50 and
    	// then 200 gives twice the original size, not the original size.
    	if (resizingPercent == 0) {
    		throw new IllegalArgumentException("Zoom factor is 0!");
    	}
    	
    	// The cast truncates: an original of 40 at 33% gives 13 (from 13.2). Images use the same
    	// formula, so a 40-pixel image also becomes 13 and still passes the size check.
    	this.xCellSize = (int)(origXCellSize * resizingPercent / 100);
    	this.yCellSize = (int)(origYCellSize * resizingPercent / 100);
    	Barricade.logger.finest("resizeAllImages: resizingPercent: " + resizingPercent +
    			" origXCellSize: " + origXCellSize + " new xCellSize: " + xCellSize);
    	
    	this.indicatorImages = resizeImages(origIndicatorImages, resizingPercent);
    	this.playCellImage = resizeImage(origPlayCellImage, resizingPercent);
    	this.goalCellImage = resizeImage(origGoalCellImage, resizingPercent);
    	this.outCellImage = resizeImage(origOutCellImage, resizingPercent);
    	this.stoneCellImage = resizeImage(origStoneCellImage, resizingPercent);
    	this.stonePawnImage = resizeImage(origStonePawnImage, resizingPercent);
    	this.playerPawnImages = resizeImages(origPlayerPawnImages, resizingPercent);
    	this.playerHomeCellImages = resizeImages(origPlayerHomeCellImages, resizingPercent);
    	
    	// The images are now checked against the new cell size, not the original one.
    	checkCellImagesSize();
    }
    
    /*
     * Check that it makes sense to have all this cell images of the size we want
     * for this skin. Their size should be the same as the one used to size the board.
     * If it's not the case, throw a runtime exception. This should never happen unless
     * the images were not created with proper size.
     */
    private void checkCellImagesSize() {
    	checkCellImageArraySize(indicatorImages);
    	checkCellImageSize(playCellImage);
    	checkCellImageSize(goalCellImage);
    	checkCellImageSize(outCellImage);
    	checkCellImageSize(stoneCellImage);
    	checkCellImageSize(stonePawnImage);
    	checkCellImageArraySize(playerPawnImages);
    	checkCellImageArraySize(playerHomeCellImages);
    }
    
    /*
     * Check that the given image is of the size of a cell on the board.
     * If it's not the case, throw a runtime exception.
     */
    private void checkCellImageSize(Image image) {
    	// With no observer the size must already be known. An image whose size isn't known yet
    	// reports -1 and fails the check.
    	int width = image.getWidth(null);
    	int height = image.getHeight(null);
    	if (width != xCellSize) {
    		throw new IllegalStateException("Wrong width for image: expected " + 
    				xCellSize + " when had " + width);
    	}
    	if (height != yCellSize) {
    		throw new IllegalStateException("Wrong height for image: expected " + 
    				yCellSize + " when had " + height);
    	}
    }
    
    /*
     * Check that the given array of images are all of the size of a cell 
     * on the board. If it's not the case, throw a runtime exception.
     */
    private void checkCellImageArraySize(Image[] images) {
    	// An empty array passes the check.
    	for (int i = 0; i < images.length; i++) {
    		checkCellImageSize(images[i]);
    	}
    }
    
    /*
     * Resize the given images of the same factor resizingPercent.
     * Return a new array of resized images. 
     */
    private Image[] resizeImages(Image[] images, double resizingPercent) {
    	// This is a new array, so the caller's array is left untouched.
    	Image[] result = new Image[images.length];
        for (int i = 0; i < images.length; i++) {
            result[i] = resizeImage(images[i], resizingPercent);
        }
        return result;
    }

    /*
     * Resize the given image with a new size of resizingPercent percentage
     * of the current size. 
     */
    private Image resizeImage(Image image, double resizingPercent) {
    	int curWidth = image.getWidth(null);
    	int curHeight = image.getHeight(null);
    	// This is the same truncating formula as the cell size in resizeAllImages. The two must
    	// stay in step or the size check fails.
    	int newWidth = (int)(curWidth * resizingPercent / 100);
    	int newHeight = (int)(curHeight * resizingPercent / 100);
    	Image resized = image.getScaledInstance(newWidth, newHeight, 
    			Image.SCALE_SMOOTH);
    	Barricade.logger.finest("resizeImage: resizingPercent: " + resizingPercent +
    			" curWidth: " + curWidth + " newWidth: " + newWidth + 
    			" obtained new width: " + resized.getWidth(null));
    	return resized;
    }
}

package barricade.core;

import barricade.Barricade;
import barricade.init.Initializer;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/*
 * This class is responsible for creating skins from a skin file.
 */
public class SkinFactory {
	// Name of the skin file description - must be XML formated.
	private static final String XML_FILE_NAME = "skin.xml";  
	// Only supported version of skin at this time
	private static final String SKIN_V1 = "1.0";
	
    // Prevent instance creation: only static methods here. 
	private SkinFactory() {
	}

    /*
     * Create and return a skin from a skin file description.
     * The given Skin has to be in zip format with an XML file defining 
     * all the necessary attributes and gif files for all images. The 
     * skin file must implement version V1 of the XML skin file description.
     * This is checked and if the version is not supported an exception
     * will be thrown.
     */
	public static Skin createSkinFromSkinFile(long skinID,
			                                  File skinFile) {
    	// Every gif in the zip is loaded first, then skin.xml is read. Its names refer to those
    	// images by entry name minus extension.
    	Barricade.logger.finest("SkinFactory.createSkinFromSkinFile() called with: "
    			                + skinID + " and " + skinFile);
    	
		// Open the Skin Zip file
		ZipFile zipFile = null;
		try {
			// Any failure to open is rethrown as IllegalStateException, and the original exception
			// is not kept.
			zipFile = new ZipFile(skinFile);
		} catch (Exception e) {
			throw new IllegalStateException("Could not open zip file!: " + skinFile);
		}
		
		Skin skin;
		try {
			// Load the images contained in the zip skin file
			Map imagesMap = loadImagesFromZipFile(zipFile);
		
			// Open the XML file to get all data
			ZipEntry xmlEntry = zipFile.getEntry(XML_FILE_NAME);
			if (xmlEntry == null) {
				throw new IllegalStateException("No " + XML_FILE_NAME + " in zip skin file: " + skinFile);
			}
			if (xmlEntry.isDirectory()) {
				throw new IllegalStateException("Should not have a directory " +
				"in zip skin file.");
			}
			InputStream xmlInputStream = null;
			try {
				xmlInputStream = zipFile.getInputStream(xmlEntry);
			} catch (Exception e) {
				throw new IllegalStateException("Could not get input stream from " +
						"XML file!: " + xmlEntry);
			}

			// Parse the XML file and return the skin
			skin = parseXMLAndCreateSkin(skinID, xmlInputStream, imagesMap);
		} catch (RuntimeException e) {
			// A failed load closes the zip file before its error is passed on.
			try {
				zipFile.close();
			} catch (Exception closeException) {
			}
			throw e;
		}

		// Close the zip file and return the skin
		try {
			// The zip is closed only after parsing, because the XML stream reads from it.
			zipFile.close();
		} catch (Exception e) {
			throw new IllegalStateException("Could not close zip file!");
		}
		return skin;
	}

	/*
	 * Build a map of all the images from a zipfile. Uses the file 
	 * name (minus extension) as the key for the map. You should have at
	 * least one gif file in the zip file. Only entries with a (lower or
	 * upper case) gif extension are loaded.
	 */
	private static Map loadImagesFromZipFile(ZipFile zipFile) {
		// Keys keep the entry's directory part: "pawns/Red.GIF" is stored under "pawns/Red".
		// Entries differing only in extension case share a key, and the later one wins.
		Enumeration entries = zipFile.entries();
		Map imageMap = new HashMap();

		// For each entry in the file
		while(entries.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) entries.nextElement();
			String entryName = entry.getName();
			// Names with no dot, a trailing dot or a leading dot are skipped, so an entry named
			// ".gif" is ignored.
			int dotPos = entryName.lastIndexOf('.');
			if ((dotPos == -1) ||
				(dotPos == entryName.length() - 1) ||
				(dotPos == 0)) {
				continue;
			}
			// If this is not a gif file, skip it (we might have xml files in there!)
			if (entryName.substring(dotPos+1).compareToIgnoreCase("gif") != 0) {
				continue;
			}
			// Discard the file extension
			entryName = entryName.substring(0, dotPos);

			// Get the image from the input stream
			BufferedImage bufImage = null;
			try {
				// ImageIO.read returns null when no reader handles the data. That null is stored,
				// and the name is later reported as not found.
				bufImage = ImageIO.read(zipFile.getInputStream(entry));
			} catch (Exception e) {
				throw new IllegalStateException("Could not get input stream " +
						"from zip entry!: " + entry);
			}
			
			// Put this image in the map
			imageMap.put(entryName, bufImage);
		}
		// Only gif entries count, so a zip holding nothing but skin.xml fails here.
		if (imageMap.size() == 0) {
			throw new IllegalStateException("Should at least have seen one gif file.");
		}

		return imageMap;		
	}

	private static Color parseColorString(String colorString) {
		int red = 0;
		int green = 0;
		int blue = 0;
		
		String tokenRed = null;
		String tokenGreen = null;
		String tokenBlue = null;
		
		// Parses "red green blue" separated by spaces or semicolons, e.g. "255;128 0". Components
		// must be 0 to 255. Color rejects other values with an IllegalArgumentException, which is
		// not wrapped because it is thrown outside the try.
		StringTokenizer st = new StringTokenizer(colorString, " ;");
		// Check count of tokens
		if (st.countTokens() != 3) {
			throw new IllegalStateException("Color string should have exactly 3" +
					" tokens: " + colorString);
		}
		try {
			tokenRed = st.nextToken();
			tokenGreen = st.nextToken();
			tokenBlue = st.nextToken();
			red = Integer.parseInt(tokenRed);
			green = Integer.parseInt(tokenGreen);
			blue = Integer.parseInt(tokenBlue);
		} catch (Exception e) {
			throw new IllegalStateException("Could not parse color string!: " + 
					colorString);
		}
		
		return new Color(red, green, blue);
	}
	
    /*
     * Parse the XML file description of the skin and create the skin.
     */
	private static Skin parseXMLAndCreateSkin(long skinID, InputStream stream, 
			Map imagesMap) {
		
		// Get a DOM document object from the input stream
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = null;
		Document doc = null;
		// If the parser lacks one of these features, setFeature throws
		// ParserConfigurationException and the skin fails to load.
		try {
			// Do not resolve external entities or DTDs
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			docBuilder = docBuilderFactory.newDocumentBuilder();
			doc = docBuilder.parse(stream);
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException("Could not load skin file!: " + e.getMessage());
		} catch (SAXException se) {
			throw new IllegalStateException("Could not load skin file!: " + se.getMessage());
		} catch (IOException ioe) {
			throw new IllegalStateException("Could not load skin file!: " + ioe.getMessage());
		}
		// Merges adjacent text nodes, so a tag value split across several text nodes reaches
		// XmlUtils as one.
		doc.getDocumentElement().normalize();
		
		// Get the root element node.
		Element skinNode = doc.getDocumentElement();
		
		// Check that the version is supported
		String skinVersion = XmlUtils.checkAndGetStringFromTag(skinNode, "version");
		// Each top-level tag is looked up across the whole tree, so it must occur exactly once
		// anywhere in the document. The version must equal "1.0" exactly, so "1.00" is rejected.
		if (skinVersion.compareTo(SKIN_V1) != 0) {
			throw new IllegalStateException("Not supported skin file version: " + skinVersion);
		}
		
		// Get the player number
		String playerNumberString = XmlUtils.checkAndGetStringFromTag(skinNode, "playerNumber");
    	// A non-numeric value throws NumberFormatException, not IllegalStateException.
    	int playerNumber = Integer.parseInt(playerNumberString);
    	if (playerNumber < 2) {
    		throw new IllegalStateException("Number of player should be at " +
    				"least 2: " + playerNumber);
    	}

    	/*
    	 * Get all the images and data from the skin file
    	 */
    	Image image = null;  // Temporary image
    	
    	// Board image pattern
    	String boardImagePattern = XmlUtils.checkAndGetStringFromTag(skinNode, "boardImagePattern");
    	image = (Image)imagesMap.get(boardImagePattern);
    	if (image == null) {
    		throw new IllegalStateException("Could not find image for: " + boardImagePattern);
    	}
    	Image boardImagePatternImage = image;               
    	
    	// Indicator images + time to show a complete indication
    	String indicatorImageString = XmlUtils.checkAndGetStringFromTag(skinNode, "indicatorImage");
    	String indicatorImageName = null;
    	int indicatorImageNumber = 0;
    	int indicatorTime = 0;
    	
    	// The format is "name count time": "ind 3 500" loads images ind1, ind2 and ind3 with a
    	// time of 500.
    	StringTokenizer st = new StringTokenizer(indicatorImageString, " ;");
		// Check count of tokens
		if (st.countTokens() != 3) {
			throw new IllegalStateException("Indicator image string should have exactly 3" +
					" tokens: " + indicatorImageString);
		}
		indicatorImageName = st.nextToken();
		indicatorImageNumber = Integer.parseInt(st.nextToken());
    	if (indicatorImageNumber < 2) {
    		throw new IllegalStateException("Should have at least 2 indicator " +
    				"images: " + indicatorImageNumber);
    	}
		indicatorTime = Integer.parseInt(st.nextToken());
    	if (indicatorTime < 1) {
    		throw new IllegalStateException("Indicator image time should be " +
    				"positive: " + indicatorTime);
    	}
    	
    	Image[] indicatorImageData = new Image[indicatorImageNumber];
    	for (int i = 0; i < indicatorImageData.length; i++) {
    		// Image names are numbered from 1, not 0.
    		String oneIndicatorFileName = indicatorImageName + (i+1);
    		
    		image = (Image)imagesMap.get(oneIndicatorFileName);
    		if (image == null) {
    			throw new IllegalStateException("Could not find image for: " + 
    					oneIndicatorFileName);
    		}
    		indicatorImageData[i] = image; 
    	}
    	
    	// Cell size
    	int cellWidth = 0;
    	int cellHeight = 0;

    	String cellSizeString = XmlUtils.checkAndGetStringFromTag(skinNode, "cellSize");
		// The format is "width height". There is no range check here; the Skin constructor rejects
		// images that don't match this size.
		st = new StringTokenizer(cellSizeString, " ;");
		// Check count of tokens
		if (st.countTokens() != 2) {
			throw new IllegalStateException("CellSize string should have exactly 2" +
					" tokens: " + cellSizeString);
		}
		cellWidth = Integer.parseInt(st.nextToken());
		cellHeight = Integer.parseInt(st.nextToken());
		
		// Play cell image
    	String playCellImageName = XmlUtils.checkAndGetStringFromTag(skinNode, "playCellImage");
    	image = (Image)imagesMap.get(playCellImageName);
    	if (image == null) {
    		throw new IllegalStateException("Could not find image for: " + playCellImageName);
    	}
    	Image playCellImage = image;
    	
    	// Goal cell image
    	String goalCellImageName = XmlUtils.checkAndGetStringFromTag(skinNode, "goalCellImage");
    	image = (Image)imagesMap.get(goalCellImageName);
    	if (image == null) {
    		throw new IllegalStateException("Could not find image for: " + goalCellImageName);
    	}
    	Image goalCellImage = image;
    	
    	// Out cell image
    	String outCellImageName = XmlUtils.checkAndGetStringFromTag(skinNode, "outCellImage");
    	image = (Image)imagesMap.get(outCellImageName);
    	if (image == null) {
    		throw new IllegalStateException("Could not find image for: " + outCellImageName);
    	}
    	Image outCellImage = image;
    	
    	// Stone cell image
    	String stoneCellImageName = XmlUtils.checkAndGetStringFromTag(skinNode, "stoneCellImage");
    	image = (Image)imagesMap.get(stoneCellImageName);
    	if (image == null) {
    		throw new IllegalStateException("Could not find image for: " + stoneCellImageName);
    	}
    	Image stoneCellImage = image;
    	
    	// Stone pawn image
    	String stonePawnImageName = XmlUtils.checkAndGetStringFromTag(skinNode, "stonePawnImage");
    	image = (Image)imagesMap.get(stonePawnImageName);
    	if (image == null) {
    		throw new IllegalStateException("Could not find image for: " + stonePawnImageName);
    	}
    	Image stonePawnImage = image;
    	
    	// Players info
    	Color[] playerColors = null;
    	Image[] playerPawnImages = null;        
    	Image[] playerHomeCellImages = null;
    	
    	NodeList nodes = skinNode.getElementsByTagName("players");
    	// Zero players tags also fail here.
    	if (nodes.getLength() != 1) {
    		throw new IllegalStateException("More than one players tag.");
    	}
    	
    	// Found the players tag
    	Node playersNode = nodes.item(0);
    	if (playersNode.getNodeType() != Node.ELEMENT_NODE) {
    		throw new IllegalStateException("players tag should be an Element.");
    	}

    	// Get all the player tags
    	Element pn = (Element)playersNode;
		// Player tags are taken in document order, and the i-th one becomes player index i.
		NodeList playerNodes = pn.getElementsByTagName("player");       

		// Did we find the right number of player tags?
		if (playerNodes.getLength() != playerNumber) {
    		throw new IllegalStateException("Wrong number of player tags: " +
    				playerNodes.getLength());
    	}
		
		playerPawnImages = new Image[playerNumber];        
    	playerHomeCellImages = new Image[playerNumber];
    	playerColors = new Color[playerNumber];
    	
    	for (int i = 0; i < playerNumber; i++) {
    		Node oneNode = playerNodes.item(i);
    		if (oneNode.getNodeType() != Node.ELEMENT_NODE) {
    			throw new IllegalStateException("player tag should be an Element.");
    		}
    		Element e = (Element)oneNode; 

    		String playerPawnImageName = XmlUtils.checkAndGetStringFromTag(e, "playerPawnImage");
    		image = (Image)imagesMap.get(playerPawnImageName);
    		if (image == null) {
    			throw new IllegalStateException("Could not find image for: " + 
    					playerPawnImageName);
    		}
    		playerPawnImages[i] = image;

    		String playerHomeCellImageName = XmlUtils.checkAndGetStringFromTag(e, "homeCellImage");
    		image = (Image)imagesMap.get(playerHomeCellImageName);
    		if (image == null) {
    			throw new IllegalStateException("Could not find image for: " + 
    					playerHomeCellImageName);
    		}
    		playerHomeCellImages[i] = image;

    		String colorString = XmlUtils.checkAndGetStringFromTag(e, "color");
    		playerColors[i] = parseColorString(colorString);
    	}

    	// Save the default skin graphic colors if we have included them. 
    	// First check if it was not done already and this skin was created
    	// with the default skin ID.
    	if ((Barricade.defaultSkinPlayerColors == null) && 
    		(skinID == Initializer.DEFAULT_SKIN_CHECKSUM)) {
    		// Only the first skin built with this ID sets the shared default colors. The returned
    		// skin holds the same array.
    		Barricade.defaultSkinPlayerColors = playerColors;
    	}
    	
    	// Return the created skin
    	return new Skin(playerNumber, 
    					boardImagePatternImage, 
    					indicatorImageData, 
    					indicatorTime,
    					cellWidth,
    					cellHeight,
    					playCellImage, 
    					goalCellImage,
    					outCellImage,
    					stoneCellImage,
    					stonePawnImage,
    					playerPawnImages,    					
    					playerHomeCellImages,
    					playerColors);
	}
}

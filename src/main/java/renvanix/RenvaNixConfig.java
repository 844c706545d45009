/*
 * Loads the RenvaNix XML configuration once, during class initialization, and serves typed
 * settings from it. The static block picks a source in a fixed order: a RENVANIX_READER class,
 * then a class path resource for a home containing "jar:", then a config file under the home.
 * Every branch assigns the shared instance, and it is document-less when loading fails. Nearly
 * every getter hands an XPath constant and a default to getStringValue or getNodeValue, and a few
 * then parse, clamp or compare the text into an int or boolean.
 */
package renvanix;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;

import org.w3c.dom.Node;

import renvanix.download.handl.AbstractResource;
import renvanix.http.DefaultRequestDispatcher;
import renvanix.logging.util.LogUtil;
import renvanix.upload.handl.UploadFileManager;
import renvanix.util.ClassUtil;
import renvanix.util.FileUtil;
import renvanix.util.XMLUtil;
import renvanix.util.config.XMLConfiguration;
import renvanix.xml.XMLDocument;
import renvanix.xml.XmlConstants;
import renvanix.xml.util.XmlUtil;

/**
 * Configuration read from config/renvanix.xml under the RenvaNix home. Each getter looks up an
 * XPath and falls back to its default when the value is missing or empty. Results are cached per
 * key for the life of the instance, so edits to the file show up only after reInitializer.
 */
public class RenvaNixConfig extends XMLDocument {


	/**
	 * upload conf node
	 */
	private static final String UPLOAD_FILEUPLOAD_USE = "//upload/fileUpload/@use";
	private static final String UPLOAD_ENCODING_VALUE = "//upload/encoding/@value";
	private static final String UPLOAD_FILE_DELETE_VALUE = "//upload/fileDelete/@value";
	private static final String UPLOAD_POST_HANDLER_VALUE = "//upload/postHandler/@value";
	private static final String UPLOAD_BASE_DIR_VALUE = "//upload/baseDir/@value";	
	private static final String IMAGE_UPLOAD_BASE_DIR_VALUE = "//upload/imgUpload/baseDir/@value";
	        
	private static final String UPLOAD_IMAGE_DEFINER = "//upload/imgUpload/imageDefiner/@value";
        private static final String UPLOAD_IMAGE_VERIFYHEADER = "//upload/imgUpload/verifyHeader/@value";
	private static final String UPLOAD_IMGUPLOAD_CALLBACK_REMOVEKEYPATH = "//upload/imgUpload/callback/removeKeyPath/@value";
	private static final String UPLOAD_IMGUPLOAD_MAXUPLOADSIZE = "//upload/imgUpload/maxUploadSize/@value";
	private static final String UPLOAD_FILE_DEFINER = "//upload/fileDefiner/@value";
	private static final String UPLOAD_FILE_DECRYPT_DEFINER = "//upload/decrypt/@value";
	private static final String UPLOAD_FILE_DECRYPT_TEMPDIR = "//upload/decrypt/@tempDir";
	private static final String UPLOAD_FILE_DECRYPT_TEMPFILEMOVE = "//upload/decrypt/@tempFileMove";
	private static final String UPLOAD_CALLBACK_REMOVEKEYPATH = "//upload/callback/removeKeyPath/@value";
	private static final String UPLOAD_CALLBACK_MESSAGESYNC = "//upload/callback/messageSync/@value";

	 /**
	 * excel conf node for upload
	 */
	private static final String UPLOAD_EXCEL_DECRYPT_DEFINER = "//excel/upload/decrypt/@value";
	private static final String UPLOAD_EXCEL_DECRYPT_TEMPDIR = "//excel/upload/decrypt/@tempDir";
	private static final String UPLOAD_EXCEL_DATA_CONVERTOR = "//excel/upload/dataConvertor/@value";
	private static final String UPLOAD_EXCEL_CELLDATA_CONVERTOR = "//excel/upload/cellDataConvertor/@value";
	private static final String UPLOAD_EXCEL_DATA_MAXCOUNT = "//excel/upload/maxRowCount/@value";
	private static final String UPLOAD_EXCEL_DATA_MAXCELL_COUNT = "//excel/upload/maxCellCount/@value";
	private static final String UPLOAD_EXCEL_LOADING_MODE = "//excel/upload/loadingMode/@value";
	private static final String UPLOAD_EXCEL_SAX_DECIMAL = "//excel/upload/loadingMode/@saxDecimal";
	private static final String UPLOAD_EXCEL_VALID_EXTENSION = "//excel/upload/validExtension/@value";
	private static final String UPLOAD_EXCEL_APPLYEXCELFORMAT = "//excel/upload/applyExcelFormat/@value";
        private static final String UPLOAD_EXCEL_APPLYEXCELFORMAT_CELLTYPE = "//excel/upload/applyExcelFormat/@cellType";
	private static final String UPLOAD_EXCEL_DATAREFINE = "//excel/upload/dataRefine/@value";	
        private static final String UPLOAD_EXCEL_XMLENCODE = "//excel/upload/xmlEncode/@value";	
	private static final String UPLOAD_EXCEL_CLEAN = "//excel/upload/clean/@enable";	
	private static final String UPLOAD_EXCEL_CLEAN_SIZE = "//excel/upload/clean/@size";	
	private static final String UPLOAD_EXCEL_CLEAN_TEMPDIR = "//excel/upload/clean/@tempDir";	

	 /**
	 * excel conf node for download
	 */
	private static final String DOWNLOAD_EXCEL_ENCRYPT_DEFINER = "//excel/download/encrypt/@value";
	private static final String DOWNLOAD_EXCEL_ENCRYPT_TEMPDIR = "//excel/download/encrypt/@tempDir";
	private static final String DOWNLOAD_EXCEL_ENCRYPT_WRITEHEADER = "//excel/download/encrypt/@writeHeader";
	private static final String DOWNLOAD_EXCEL_ENCRYPT_DEFINER14 = "//excel/download/encrypt14/@value";	
	private static final String DOWNLOAD_EXCEL_ANDROID_KEYMODE = "//excel/download/mobile/keyMode/@value"; 
	private static final String DOWNLOAD_EXCEL_ANDROID_PREFIX = "//excel/download/mobile/keyMode/@preFix"; 
	private static final String DOWNLOAD_EXCEL_ANDROID_USERAGENT = "//excel/download/mobile/userAgent/@value"; 
	private static final String DOWNLOAD_EXCEL_ANDROID_DEFINER = "//excel/download/mobile/definer/@value"; 	
	private static final String DOWNLOAD_EXCEL_MOBILE_DATAMETHOD = "//excel/download/mobile/dataMethod/@value"; 
	private static final String DOWNLOAD_EXCEL_MOBILE_SOURCEENCODE = "//excel/download/mobile/dataMethod/@sourceEncode"; 
	private static final String DOWNLOAD_EXCEL_MOBILE_TARGETENCODE = "//excel/download/mobile/dataMethod/@targetEncode"; 
	private static final String DOWNLOAD_EXCEL_ROWACCESSWINDOWSIZE = "//excel/download/rowAccessWindowSize/@value";	
	private static final String DOWNLOAD_EXCEL_DATA_CONVERTOR = "//excel/download/dataConvertor/@value";
	private static final String DOWNLOAD_EXCEL_DESCHANDLER = "//excel/download/descHandler/@value";
	private static final String DOWNLOAD_EXCEL_DATALIST_CONVERTOR = "//excel/download/dataList/dataConvertor/@value";
	private static final String DOWNLOAD_EXCEL_DATA_MAXCOUNT = "//excel/download/maxRowCount/@value";
	private static final String DOWNLOAD_EXCEL_DATAXML_CONVERTOR = "//excel/download/dataXMLConvertor/@value";
	private static final String DOWNLOAD_EXCEL_DATAXML_PROVIDER = "//excel/download/dataXMLProvider/@value";
	private static final String DOWNLOAD_EXCEL_DATAXML_PATTERN = "//excel/download/dataXMLProvider/@pattern";	
	private static final String DOWNLOAD_EXCEL_BASEDIR = "//excel/download/baseDir/@value";	
	private static final String DOWNLOAD_EXCEL_LAZYINFOARR = "//excel/download/lazyInfoArr/@value";		
	private static final String DOWNLOAD_EXCEL_DATETYPEDATE = "//excel/download/dateTypeDate/@value";
	private static final String DOWNLOAD_EXCEL_XMLENCODE = "//excel/download/xmlEncode/@value";
	private static final String DOWNLOAD_EXCEL_FILENAMEDEFINER = "//excel/download/fileNameDefiner/@value";
	private static final String DOWNLOAD_EXCEL_URLENCODE = "//excel/download/urlEncode/@value";
	private static final String DOWNLOAD_EXCEL_SERVICEHANDLER = "//excel/download/serviceHandler/@value";
	/**
	 * XPath attribute names are case-sensitive, so the file must spell this attribute exactly as
	 * SameSite with capital S's.
	 */
	private static final String DOWNLOAD_EXCEL_SERVICEHANDLER_SAMESITE = "//excel/download/serviceHandler/@SameSite";
	/**
	 * CSV conf node for download
	 */
	private static final String DOWNLOAD_CSV_DATA_CONVERTOR = "//csv/download/dataConvertor/@value";
	private static final String DOWNLOAD_CSV_ANDROID_KEYMODE = "//csv/download/mobile/keyMode/@value"; 
	private static final String DOWNLOAD_CSV_ANDROID_PREFIX = "//csv/download/mobile/keyMode/@preFix"; 
	private static final String DOWNLOAD_CSV_ANDROID_USERAGENT = "//csv/download/mobile/userAgent/@value"; 
	private static final String DOWNLOAD_CSV_ANDROID_DEFINER = "//csv/download/mobile/definer/@value"; 	
	private static final String DOWNLOAD_CSV_XMLENCODE = "//csv/download/xmlEncode/@value"; 		
	
	private static final String DISPATCHER_POST_ENCODING_VALUE = "//dispatcher/post/encoding/@value";
	private static final String DISPATCHER_POST_READENCODING_VALUE = "//dispatcher/post/readEncoding/@value";

	
	/**
	 * Charset name used as the upload encoding when //upload/encoding has no value.
	 */
	private static final String KSC5601 = "KSC5601";

	/**
	 * Default returned by getPostMethodEncoding when the dispatcher post encoding is unset.
	 */
	private static final String ISO_8859_1 = "ISO-8859-1";
	
	
	/**
	 * excel color theme
	 */
	private static final String EXCEL_HEAD_COLOR = "//excel/headerColor/@value";
	private static final String EXCEL_BODY_COLOR = "//excel/bodyColor/@value";
	private static final String EXCEL_FOOTER_COLOR = "//excel/footerColor/@value";
	private static final String EXCEL_SUBTOTAL_COLOR = "//excel/subtotalColor/@value";
	
	/**
	 * JS Engine version
	 */
	private static final String ENGINE_TYPE = "//engineType/@value";	
	
	/**
	 * Accepts NONE, ALL or a whole number; getDeprecatedVersion turns it into an int.
	 */
	private static final String DEPRECATED_VERSION = "//engineType/@deprecated";	
	
	/**
	 * Opt-out flag: supportEtag disables it only for the exact text notsupport.
	 */
	private static final String SUPPORT_ETAG = "//engineType/@etag";
	
	/**
	 * Opt-in flag: supportCoverage enables it only for the exact text support.
	 */
	private static final String SUPPORT_COVERAGE = "//engineType/@coverage";



        /**
         * RENVANIX JS by Webpack type
         */
	private static final String WEBPACK_TYPE = "//webpackType/@value";

	/**
	 * Follows the same opt-out rule as SUPPORT_ETAG, while WEBPACK_SUPPORT_COVERAGE below follows
	 * the opt-in rule of SUPPORT_COVERAGE.
	 */
	private static final String WEBPACK_SUPPORT_ETAG = "//webpackType/@etag";
	
	private static final String WEBPACK_SUPPORT_COVERAGE = "//webpackType/@coverage";

	/**
	 * compression
	 */
	private static final String ENGINE_COMPRESSION = "//compression/@value";

	/**
	 * Excel Chart rasterizer
	 */
	private static final String EXCEL_CHART_RASTERIZER = "//excel/chart/rasterizer/@value";	
	
	/**
	 * csv  request encoding
	 */
	private static final String CSV_ENCODING_VALUE = "//csv/encoding/@value";
	
	/**
	 * csv  bom
	 */
	private static final String CSV_USEBOM_VALUE  = "//csv/useBOM/@value";
	
	
	/**
	 * csv opencsv
	 */
	private static final String CSV_OPENCSV = "//csv/opencsv/@value";

	
	/**
         * csv conf node for upload
         */
        private static final String UPLOAD_CSV_DECRYPT_DEFINER = "//csv/upload/decrypt/@value";
        private static final String UPLOAD_CSV_DECRYPT_TEMPDIR = "//csv/upload/decrypt/@tempDir";
        private static final String UPLOAD_CSV_CHECKENCODE  = "//csv/upload/checkEncode/@value";
        
		/**
         * csv conf node for download
         */
        private static final String DOWNLOAD_CSV_ENCRYPT_DEFINER = "//csv/download/encrypt/@value";
        private static final String DOWNLOAD_CSV_ENCRYPT_WRITEHEADER = "//csv/download/encrypt/@writeHeader";
	     
	/**
	 * serverTime response encoding
	 */
	private static final String SERVER_TIME_ENCODING = "//date/encoding/@value";


	private static final String CUSTOMWQ_DEFINER = "//wqDefiner/@value";

	
	private static final String DOWNLOAD_ENCODING = "//download/encoding/@value";	
	
	private static final String PRIOR_PLUGINS  = "//priorPlugins/@value";
	
	private static final String DATALIST_LOAD_DATAPROVIDER  = "//dataList/load/dataProvider/@value";
	
	private static final String DATALIST_LOAD_MAXROWCOUNT = "//dataList/load/maxRowCount/@value";
	
	private static final String DATALIST_LOAD_CHUNKROWCOUNT = "//dataList/load/chunkRowCount/@value";

	/**
	 * Upper bound of the accepted engine type range 1..5, exposed through getMaxEngineType and
	 * enforced by getEngineType.
	 */
	private static int MAX_ENGINE_TYPE = 5;
	

	
	/**
	 * Assigned in every branch of the static block and replaced by reInitializer, so getInstance
	 * never sees it null after class initialization.
	 */
	private static RenvaNixConfig instance = null;
	 
	/**
	 * Set only when the config is loaded through the home directory; it stays null under
	 * RENVANIX_READER or when no home is found.
	 */
	public static String RENVANIX_HOME = null;

	
	/**
	 * Keyed by the XPath string and shared by getStringValue and getNodeValue. It stores the final
	 * value after default substitution, so a missing setting is cached as its default. Hashtable
	 * synchronizes each get and put, and it rejects null values.
	 */
	private Map cache = new Hashtable();

	/**
	 * Default for getCSVEncoding and getDateEncoding only; getDownloadEncoding and
	 * getPostReadEncoding use their own literal "UTF-8", so changing this constant leaves those
	 * two unchanged.
	 */
	public static final String DEFAULT_ENCODING = "UTF-8"; 

	/**
	 * Set only in the RENVANIX_READER branch of the static block; it stays null when the config
	 * comes from a home directory.
	 */
	private static AbstractResource resImpl = null;

	public static final String UPLOAD_CLEAN = "uploadClean";

	static {
		// Runs once, when the class is first initialized, so the first use of getInstance or any
		// other static member triggers the whole load and its console output.
		synchronized (RenvaNixConfig.class) {
			System.out.println("Load RenvaNix Configuration..");
			// Home lookup order is the dispatcher value, then -DRENVANIX_HOME, then
			// osgi.install.area; an empty dispatcher value counts as unset.
			String renvanixHome = DefaultRequestDispatcher.getRenvanixHome();
			
			if ((renvanixHome == null) || (renvanixHome.equals(""))) {
				renvanixHome = FileUtil.toPlatform(System.getProperty("RENVANIX_HOME"));
			}
			
			// Only a null result moves on to the OSGi install area; a non-null home from the
			// earlier steps is kept.
			if (renvanixHome == null) {
				renvanixHome = FileUtil.toPlatform(System.getProperty("osgi.install.area"));
			}
			
			// A non-empty RENVANIX_READER wins over any home directory. The config then comes
			// from the named AbstractResource class, which receives the home found above;
			// RENVANIX_HOME is not set by this block.
			String readerImpl = System.getProperty("RENVANIX_READER");
			
			if((readerImpl != null) && (!(readerImpl.equals("")))){
				try {
					// The named class must be an AbstractResource with a no-argument constructor
					// for newInstance. A failure to find, construct, cast or read it lands in the
					// catch below.
					Class c = ClassUtil.get(readerImpl);
					resImpl = (AbstractResource)c.newInstance();
					// Only the first element of the returned array is used and handed to
					// XMLUtil.getDocument; the home passed in may be null when none was found.
					String[] configStr = resImpl.getResource(renvanixHome, "config");
					instance= new RenvaNixConfig(XMLUtil.getDocument(configStr[0]));
				}
				catch (Exception e) {
					System.err.println("AbstractResource 초기화 중 에러가 발생하였습니다. ["+readerImpl+"]");
					e.printStackTrace();
					System.err.println("Create Empty RenvaNixConfig");
					// A document-less config makes every getter return its default instead of
					// leaving instance null.
					instance = new RenvaNixConfig(null);
				}
			}
			else if (renvanixHome != null) { 
			
				// Assigned before the "jar:" stripping below, and Java strings are immutable, so
				// the public RENVANIX_HOME keeps the "jar:" text while the local copy loses it.
				RENVANIX_HOME = renvanixHome;
				
				System.out.println("RENVANIX_HOME [" + renvanixHome + "]");
				
				// Matches "jar:" anywhere in the home string, not only as a prefix.
				if (renvanixHome.indexOf("jar:") > -1) {
					
					// replaceAll takes a regex, but "jar:" has no special characters, so every
					// occurrence is removed: "jar:conf/rx" becomes "conf/rx", giving the resource
					// name "conf/rx/config/renvanix.xml" where File.separator is "/".
					renvanixHome = renvanixHome.replaceAll("jar:", "");
					
					String configPath =renvanixHome + File.separator + "config"
							+ File.separator + "renvanix.xml";
					
					// A thread can have no context class loader; falling back to the system loader
					// keeps getResourceAsStream from being called on null.
					ClassLoader classloader = Thread.currentThread().getContextClassLoader();
					if (classloader == null)
						classloader = ClassLoader.getSystemClassLoader();
					
					// The name is resolved on the class path, not the file system.
					// Try-with-resources closes the stream after parsing, and any exception during
					// open or parse ends in the catch.
					try (InputStream is = classloader.getResourceAsStream(configPath)) {
						instance = new RenvaNixConfig(XmlUtil.parse(new org.xml.sax.InputSource(is)));
						
					}catch (Exception e) {
							System.err.println("RenvaNixConfig 초기화 중 에러가 발생하였습니다. ["+configPath+"]");
							e.printStackTrace();
							System.err.println("Create Empty RenvaNixConfig");
							instance = new RenvaNixConfig(null);
						}
				}
				else { 

					// Plain file system path: a home of "/opt/rx" gives
					// "/opt/rx/config/renvanix.xml" on a system whose separator is "/"; a missing
					// or unreadable file throws and is caught.
					String configPath = renvanixHome + File.separator + "config"
							+ File.separator + "renvanix.xml";
					
					System.out.println("RenvaNix Configuration ["	+ configPath + "]");
					
					try (FileInputStream fi = new FileInputStream(configPath)) {
						instance = new RenvaNixConfig(XmlUtil.parse(new org.xml.sax.InputSource(fi)));
					}
					catch (Exception e) {
						System.err.println("RenvaNixConfig 초기화 중 에러가 발생하였습니다. ["+configPath+"]");
						e.printStackTrace();
						System.err.println("Create Empty RenvaNixConfig");
						instance = new RenvaNixConfig(null);
					}
				}

			} 
			else {
				System.out.println("RENVANIX_HOME Environment variable does not exist.");
				System.out.println("Please set RENVANIX_HOME Environment variable using -DRENVANIX_HOME.");
				System.out.println("Create Default Configuration.");
				// With no home and no reader, every getter returns its default.
				instance = new RenvaNixConfig(null);
			}
			System.out.println("Configuration load completed..");
			
			try{
			 // Called only after instance has been assigned. Exceptions are swallowed so that a
			 // failure there does not abort class initialization.
			 XMLConfiguration.getInstance();
			}catch(Exception e){
			    //ignore..
			}    

		}
	}	
	
	/**
	 * Rereads renvanix.xml from the file system only, with no reader class, osgi or "jar:"
	 * handling, and replaces the shared instance. This object, its cache and any reference taken
	 * earlier keep the old values, so callers must call getInstance() again. RENVANIX_HOME is not
	 * updated, and a parse failure installs a document-less config.
	 */
	public void reInitializer(){
		
		// Starts as "" so the outer catch can still print a value when the home lookup itself
		// throws.
		String renvanixHome = "";
		
		try{
			renvanixHome = DefaultRequestDispatcher.getRenvanixHome(); 
			
			// Unlike the static block, there is no osgi.install.area fallback here, and
			// RENVANIX_READER is ignored.
			if (renvanixHome == null || renvanixHome.equals("")) {
				renvanixHome = FileUtil.toPlatform(System.getProperty("RENVANIX_HOME"));
			}
			
			// A null home is concatenated as the text "null", giving a relative path that starts
			// with null.
			String configPath = renvanixHome + File.separator + "config" + File.separator + "renvanix.xml";
			
			System.out.println("RenvaNix Configuration ["	+ configPath + "]");
			
			try (FileInputStream fi = new FileInputStream(configPath)) {
				instance = new RenvaNixConfig(XmlUtil.parse(new org.xml.sax.InputSource(fi)));
			}
			catch (Exception e) {
				System.err.println("RenvaNixConfig 초기화 중 에러가 발생하였습니다. ["+configPath+"]");
				e.printStackTrace();
				System.err.println("Create Empty RenvaNixConfig");
				instance = new RenvaNixConfig(null);
			}
			
		}
		catch(Exception e){
			System.err.println("RENVANIX_HOME Environment variable does not exist. RENVANIX_HOME:"+ renvanixHome);
			System.err.println("Please set RENVANIX_HOME Environment variable using -DRENVANIX_HOME.");
		
		}
	}

	/**
	 * document may be null; both lookup methods check getDocument() first, so a null document
	 * means defaults and no caching.
	 */
	private RenvaNixConfig(org.w3c.dom.Document document) {
		super(document);
	}	

	/**
	 * Never null: when no home is found or the reader class fails, the static block installs a
	 * document-less config whose getters return their defaults.
	 */
	public static RenvaNixConfig getInstance() {
		return instance;
	}


	/**
	 * 지정한 key에 대한 value를 반환한다.
	 */
	public String getStringValue(String key, String defaultValue) {
		
		// Document-less: the default is returned and nothing is stored, so the cache stays empty
		// for every key.
		if (getDocument() == null) {
			
			LogUtil.info("[RenvaNixConfig.getStringValue] return Empty RenvaNixConfig.. key:" + key);
			
			return defaultValue;
		}
		
		// A cached entry wins over the defaultValue argument. After getStringValue("x", "a")
		// caches "a" for an absent key, getStringValue("x", "b") still returns "a". Because
		// getNodeValue shares the map, the same key through both methods returns whichever value
		// was stored first.
		if (cache.containsKey(key)) {
			
			return (String) cache.get(key);
		
		}
		
		String value = null;
		
		try {
			
			// Errors from select are logged and leave value null, which then falls back to
			// defaultValue and is cached like any other result.
			value = (String) select(key, XmlConstants.INSTANCE.STRING);
			
			LogUtil.info("[RenvaNixConfig.getStringValue] "
							+ "key[" + key + "] " + "value[" + value + "] "	+ "defaultValue[" + defaultValue + "]");
		
		} 
		catch (Exception e) {

			LogUtil.exception("[RenvaNixConfig.getStringValue] getStringValue", e);

		}

		// An empty string counts as unset, so a configured value="" cannot override a non-empty
		// default.
		if (value == null || value.equals("")) {
			value = defaultValue;
		}

		// Hashtable rejects null values. When the lookup and the default are both null, this put
		// throws NullPointerException to the caller and nothing is cached.
		cache.put(key, value);

		return value;

	}

	
	public String getNodeValue(String key, String defaultValue) {
		
		// Same rule as getStringValue: without a document the default is returned uncached.
		if (getDocument() == null) {
			LogUtil.info("[RenvaNixConfig.getNodeValue] Empty RenvaNixConfig.. key:" + key);
			
			return defaultValue;
		}
		
		if (cache.containsKey(key)) {
			return (String) cache.get(key);
		}
		
		Node node = null;
		String value = null;
		

		try {
			// Selected as a node rather than a string so that an element's text can be read, for
			// example the body of an allowedExtension element.
			node = (Node) select(key, XmlConstants.INSTANCE.NODE);
			if (node != null) {
				// Text and CDATA nodes, such as the result of an XPath ending in text(), give
				// their own content.
				if (node.getNodeType() == Node.CDATA_SECTION_NODE
						|| node.getNodeType() == Node.TEXT_NODE) {
					value = node.getNodeValue();
				} else if (node.getNodeType() == Node.ELEMENT_NODE) {
					Node fc = node.getFirstChild();
					if (fc != null) {
						value = fc.getNodeValue();
					}
				} 
			}
		} catch (Exception e) {
			LogUtil.exception("[RenvaNixConfig.getNodeValue] ", e);
		}

		if (value == null || value.equals("")) {
			value = defaultValue;
		}

		cache.put(key, value);

		return value;
	}
	
	public String getUploadEncoding() {
		return getStringValue(UPLOAD_ENCODING_VALUE, KSC5601);
	}
	
	public String getUploadUse() {
		return getStringValue(UPLOAD_FILEUPLOAD_USE, "true");
	}
	
	/**
	 * With a null default, an unset value reaches cache.put(key, null) in getStringValue, which
	 * throws NullPointerException. This catch turns that into null, and since nothing was cached
	 * the lookup runs again on every call.
	 */
	public String getUpladBaseDir() {
		try {
			return getStringValue(UPLOAD_BASE_DIR_VALUE, null);
		}
		catch(Exception e) {}
		
		return null;
	}
	
	/**
	 * Same null-default handling as getUpladBaseDir, for the image upload directory.
	 */
	public String getImageUpladBaseDir() {
		try {
			return getStringValue(IMAGE_UPLOAD_BASE_DIR_VALUE, null);
		}
		catch(Exception e) {}
		
		return null;
	}

	
	/**
	 * Same null-default handling as getUpladBaseDir: an unset handler comes back as null through
	 * the catch.
	 */
	public String getUploadPostHandler() {
		try {
			return getStringValue(UPLOAD_POST_HANDLER_VALUE, null);
		}
		catch(Exception e) {}
		
		return null;
	}
	
	public String getUploadFileDelete() {
		return getStringValue(UPLOAD_FILE_DELETE_VALUE, "true");
	}

	/**
	 * Read with getNodeValue, so the setting is the element's text rather than an attribute; the
	 * result is "" when the element is absent or empty.
	 */
	public String getAllowedUploadExtension() {
		return getNodeValue("//upload/allowedExtension", "");
	}

    	public String getAllowedImgUploadExtension() {
    	    return getNodeValue("//upload/imgUpload/allowedExtension", "");
	}
    
        public String getAllowedExceldownExtension() {
		return getNodeValue("//excel/download/allowedExtension", "");
	}

	/** Comma-separated origins whose pages may read a download with MSAName through CORS; none by default. */
	public String getAllowedOrigin() {
		return getNodeValue("//excel/download/allowedOrigin", "");
	}

	/** Whether origin is one of the comma-separated entries of getAllowedOrigin(). */
	public boolean isAllowedOrigin(String origin) {
		// Trims the list, splits it on commas with any surrounding whitespace, then matches
		// exactly and case-sensitively. With "alpha , beta" configured, "beta" is allowed but
		// "Beta" is not.
		return Arrays.asList(getAllowedOrigin().trim().split("\\s*,\\s*")).contains(origin);
	}
    
	public String getDeniedUploadExtension() {
		return getNodeValue("//upload/deniedExtension", "");
	}
	
	public String getDeniedImgUploadExtension() {
		return getNodeValue("//upload/imgUpload/deniedExtension", "");
	}

	public boolean supportUpload() {
		// Any value other than exactly "false" keeps upload enabled, including "FALSE" or "no".
		return !getStringValue("//upload/@support", "true").equals("false");
	}

	public String getPostMethodEncoding() {
		return getStringValue(DISPATCHER_POST_ENCODING_VALUE, ISO_8859_1);
	}

	public String getPostReadEncoding() {
		return getStringValue(DISPATCHER_POST_READENCODING_VALUE, "UTF-8");
	}
	
	/**
	 * Absolute path: it matches only when the root element is renvanix, unlike the // lookups.
	 * The default 1048576 is 1024 × 1024.
	 */
	public String getMaxUploadSize() {
	    return getStringValue("/renvanix/upload/maxUploadSize/@value", "1048576");
	}
	
	public String getExcelMaxUploadSize() {
	    // Returns "" when unset and leaves the fallback to the caller; the value is not parsed
	    // here.
	    return getStringValue("//excel/upload/maxUploadSize/@value", "");
	}
	
	public String geCSVMaxUploadSize() {
	    return getStringValue("//csv/upload/maxUploadSize/@value", "");
	}
	
	public String getSubMaxUploadSize(String nodeName) {
	    return getStringValue("//upload/maxUploadSize/" + nodeName + "/@value", "");
	}
        
	public String getUploadMode() {
	    return getStringValue("//upload/uploadMode/@value", "session");
	}
	
	/**
	 * Reads a top-level imageupload element, which is separate from the //upload/imgUpload element
	 * used by the other image settings.
	 */
	public String getImageUploadMode() {
	    return getStringValue("//imageupload/uploadMode/@value", "session");
	}
		
	public boolean isResponseCompress() {
		// Only the exact text "true" enables compression; a missing value gives false.
		return getStringValue("//dataSet/response/compress/@value", "false").equals("true");
	}

	public String getUploadSubDir(String nodeName) {
	    return getStringValue("//upload/baseDir/" +  nodeName + "/@value", "");
	}
	public String getDisplayType() {
		return getStringValue("//excel/read/displayType/@value","");
	}

	public String getExcelHeaderColor() {
		return getStringValue(EXCEL_HEAD_COLOR,"");
	}
	
	public String getExcelBodyColor() {
		return getStringValue(EXCEL_BODY_COLOR,"");
	}
	
	public String getExcelFooterColor() {
		return getStringValue(EXCEL_FOOTER_COLOR,"");
	}
	
	public String getExcelSubtotalColor() {
		return getStringValue(EXCEL_SUBTOTAL_COLOR,"");
	}
	
	/**
	 * Non-numeric text keeps 1, and anything outside 1..getMaxEngineType() is reset to 1. "3"
	 * gives 3, while "0", "7" and "v2" all give 1.
	 */
	public int getEngineType() {
		String type = getStringValue(ENGINE_TYPE,"1");
		int iType = 1;
		try{
			iType = Integer.parseInt(type);
		}
		catch(Exception e){}
		
		if(iType > getMaxEngineType() || iType < 1 ){
			iType = 1;
		}
		
		return iType; 
	}
	
	public int getMaxEngineType(){
		return MAX_ENGINE_TYPE ;
	}

	/**
	 * A missing value defaults to support; only the exact text notsupport returns false.
	 */
	public boolean supportEtag(){
		String support = getStringValue(SUPPORT_ETAG, "support");
		if(support != null && support.equals("notsupport"))
			return false;
		else
			return true;
	}

	public String getWebPackType() {
		return getStringValue(WEBPACK_TYPE,"default");
	}

        /**
         * Same opt-out rule as supportEtag, applied to the webpack attribute.
         */
        public boolean webpackSupportEtag(){
                String support = getStringValue(WEBPACK_SUPPORT_ETAG, "support");
                if(support != null && support.equals("notsupport"))
                        return false;
                else
                        return true;
        }
	
	public String getRasterizer() {
		return getStringValue(EXCEL_CHART_RASTERIZER,"");
	}
	
	/**
	 * "NONE" gives 0, "ALL" gives 1000000 and "12" gives 12. Unparseable text keeps 0, and a
	 * negative number such as "-4" is raised to 0. The comparisons are case-sensitive, so "all"
	 * fails parsing and yields 0.
	 */
	public int getDeprecatedVersion(){
		String version = getStringValue(DEPRECATED_VERSION, "0");
		int iVersion = 0;
		if(version.equals("NONE"))
			iVersion = 0;
		else if(version.equals("ALL"))
			iVersion = 1000000;
		else{
			try{
				iVersion = Integer.parseInt(version);
			}
			catch(Exception e){}
		}
		if(iVersion < 0 )
			iVersion = 0;
		
		return iVersion; 
	}
	
	public String getUploadFileDefiner() {
		// When unset, the UploadFileManager default definer is returned as the class name text.
		return getStringValue(UPLOAD_FILE_DEFINER, UploadFileManager.DEFAULT_UPLOAD_FILE_DEFINER);
	}
	
	public String getUploadImageDefiner() {
		return getStringValue(UPLOAD_IMAGE_DEFINER, UploadFileManager.DEFAULT_UPLOAD_IMAGE_DEFINER);
	}

        public String getUploadImageVerifyHeader() {
            return getStringValue(UPLOAD_IMAGE_VERIFYHEADER, "true");
        }
	
	public String getUploadImgRemoveKeyPath() {
		return getStringValue(UPLOAD_IMGUPLOAD_CALLBACK_REMOVEKEYPATH, "false");
	}

	public String getImgMaxUploadSize() {
		return getStringValue(UPLOAD_IMGUPLOAD_MAXUPLOADSIZE, "");
	}


	public String getUploadRemoveKeyPath(){
		return getStringValue(UPLOAD_CALLBACK_REMOVEKEYPATH,"");
	}

	public String getUploadMessageSync(){
		return getStringValue(UPLOAD_CALLBACK_MESSAGESYNC,"");
	}	
	
	public String getDecryptDefiner() {
		return getStringValue(UPLOAD_EXCEL_DECRYPT_DEFINER, "");
	}	

	public String getDecryptTempDir() {
		return getStringValue(UPLOAD_EXCEL_DECRYPT_TEMPDIR, "");
	}	

	public String getCellValueConvertor() {
		return getStringValue(UPLOAD_EXCEL_DATA_CONVERTOR, "");
	}	
	
	public String getCellConvertor() {
		return getStringValue(UPLOAD_EXCEL_CELLDATA_CONVERTOR, "");
	}	

	
	public String getExcelUPloadXMLEncode() {
		return getStringValue(UPLOAD_EXCEL_XMLENCODE, "");
	}	

	
	public String getExcelUploadClean() {
		return getStringValue(UPLOAD_EXCEL_CLEAN, "false");
	}	

	public String getExcelUploadCleanSize() {
		// "3M" is returned as text; no size parsing happens here.
		return getStringValue(UPLOAD_EXCEL_CLEAN_SIZE, "3M");
	}	

	public String getExcelUploadCleanTempDir() {
		return getStringValue(UPLOAD_EXCEL_CLEAN_TEMPDIR, "");
	}	

	
		
	public String getDefaultHTMLTemplate() {
		return getStringValue("//template/@default", "html4");
	}
	
	public String getHTML4TemplatePath() {
		// The template paths are returned as given; nothing here checks that the file exists.
		return getStringValue("//template/html4/@default", "template/renvanix_html4.html");
	}
	
	public String getHTML5TemplatePath() {
		return getStringValue("//template/html5/@default", "template/renvanix_html5.html");
	}
	
	public String getEncryptDefiner() {
		return getStringValue(DOWNLOAD_EXCEL_ENCRYPT_DEFINER, "");
	}	
	
	public String getEncryptDefiner14() {
		return getStringValue(DOWNLOAD_EXCEL_ENCRYPT_DEFINER14, "");
	}

	public String getEncryptTempDir() {
		return getStringValue(DOWNLOAD_EXCEL_ENCRYPT_TEMPDIR, "");
	}		
	
	public String getEncryptWriteHeader() {
		return getStringValue(DOWNLOAD_EXCEL_ENCRYPT_WRITEHEADER, "");
	}		
	
	public String getAndroidKeyMode() {
		return getStringValue(DOWNLOAD_EXCEL_ANDROID_KEYMODE, "");
	}		
	public String getAndroidPreFix() {
		return getStringValue(DOWNLOAD_EXCEL_ANDROID_PREFIX, "");
	}
	
	public String getAndroidUserAgent() {
		return getStringValue(DOWNLOAD_EXCEL_ANDROID_USERAGENT, "");
	}
	
	public String getAndroidDefiner() {
		return getStringValue(DOWNLOAD_EXCEL_ANDROID_DEFINER, "");
	}	
	
	public String getDataMethod() {
		return getStringValue(DOWNLOAD_EXCEL_MOBILE_DATAMETHOD, "");
	}	
	
	public String getDataMethodSourceEncode() {
		return getStringValue(DOWNLOAD_EXCEL_MOBILE_SOURCEENCODE, "");
	}	
	
	public String getDataMethodTargetEncode() {
		return getStringValue(DOWNLOAD_EXCEL_MOBILE_TARGETENCODE, "");
	}	
	

	public String getCSVAndroidKeyMode() {
		return getStringValue(DOWNLOAD_CSV_ANDROID_KEYMODE, "");
	}		
	public String getCSVAndroidPreFix() {
		return getStringValue(DOWNLOAD_CSV_ANDROID_PREFIX, "");
	}
	
	public String getCSVAndroidUserAgent() {
		return getStringValue(DOWNLOAD_CSV_ANDROID_USERAGENT, "");
	}
	
	public String getCSVAndroidDefiner() {
		return getStringValue(DOWNLOAD_CSV_ANDROID_DEFINER, "");
	}	
	
	public String getCSVXmlEncode() {
		return getStringValue(DOWNLOAD_CSV_XMLENCODE, "");
	}	
	
	
	
	public String getExcelDownCellValueConvertor() {
		return getStringValue(DOWNLOAD_EXCEL_DATA_CONVERTOR, "");
	}	
	
	public String getExcelDownDescHandler() {
		return getStringValue(DOWNLOAD_EXCEL_DESCHANDLER, "");
	}	
	
	public String getExcelDownDataListValueConvertor() {
		return getStringValue(DOWNLOAD_EXCEL_DATALIST_CONVERTOR, "");
	}	
	
	public String getCSVDownCellValueConvertor() {
		return getStringValue(DOWNLOAD_CSV_DATA_CONVERTOR, "");
	}		
		
	/**
	 * The reverse of supportEtag: a missing value means not supported, and only the exact text
	 * support enables coverage.
	 */
	public boolean supportCoverage(){
		String support = getStringValue(SUPPORT_COVERAGE, "notsupport");
		if(support != null && support.equals("support"))
			return true;

		return false;
	}

        /**
         * Same opt-in rule as supportCoverage, applied to the webpack attribute.
         */
        public boolean webpackSupportCoverage(){
                String support = getStringValue(WEBPACK_SUPPORT_COVERAGE, "notsupport");
                if(support != null && support.equals("support"))
                        return true;

                return false;
        }

	/**
	 * A missing value gives true, but any configured text other than exactly "true", such as
	 * "TRUE" or "yes", turns compression off.
	 */
	public boolean getCompression(){
		boolean retFlag = true;
		String compression = getStringValue(ENGINE_COMPRESSION,"true");
		if(compression.equals("true"))
			retFlag = true;
		else
			retFlag = false;
		
		return retFlag;
	}
	
	public String getCSVEncoding() {
		return getStringValue(CSV_ENCODING_VALUE, DEFAULT_ENCODING);
	}
	
	public String getCSVBOM() {
		return getStringValue(CSV_USEBOM_VALUE, "false");
	}	
	
	public String getExcelUploadLoadingMode(){
		return getStringValue(UPLOAD_EXCEL_LOADING_MODE,"");
	}

	public String getExcelUploadSAXDecimal(){
		return getStringValue(UPLOAD_EXCEL_SAX_DECIMAL,"");
	}	

	public  String getFileDecryptDefiner(){
	    return getStringValue(UPLOAD_FILE_DECRYPT_DEFINER, "");
	}
	
	public  String getFileDecryptTempDir(){
	    return getStringValue(UPLOAD_FILE_DECRYPT_TEMPDIR, "");
	}
	
	
	/**
	 * Returns "true" when unset, so the temporary file move is on by default.
	 */
	public String getFileDecryptTempFileMove(){
	    return getStringValue(UPLOAD_FILE_DECRYPT_TEMPFILEMOVE, "true");
	}
	
	public  String getCSVDecryptDefiner(){
	    return getStringValue(UPLOAD_CSV_DECRYPT_DEFINER, "");
	}
	
	public  String getCSVDecryptTempDir(){
	    return getStringValue(UPLOAD_CSV_DECRYPT_TEMPDIR, "");
	}
	
	public String getCSVCheckEncode(){
	    return getStringValue(UPLOAD_CSV_CHECKENCODE, "");
	}
	
	
	/**
	 * Unparseable text keeps 100 (for example "1k" gives 100). Zero or negative numbers are
	 * returned as parsed.
	 */
	public int getRowAccessWindowSize(){
		int nRowCount = 100;
		String sRowCount = getStringValue(DOWNLOAD_EXCEL_ROWACCESSWINDOWSIZE, "100");

		try{
			nRowCount = Integer.parseInt(sRowCount);
		}catch(Exception ne){}

		return nRowCount;
	}
	
	public String getDateEncoding() {
		return getStringValue(SERVER_TIME_ENCODING, DEFAULT_ENCODING);
	}
	
	public String getCSVEncryptDefiner() {
		return getStringValue(DOWNLOAD_CSV_ENCRYPT_DEFINER, "");
	}

	public String getCSVEncryptWriteHeader() {
		return getStringValue(DOWNLOAD_CSV_ENCRYPT_WRITEHEADER, "");
	}

	/**
	 * Upload row limit returned as raw text, "" when unset, unlike getExcelMaxRowCount, which
	 * parses its download limit.
	 */
	public String getMaxRowCount() {
		return getStringValue(UPLOAD_EXCEL_DATA_MAXCOUNT, "");
	}
	
	public String getMaxCellCount() {
		return getStringValue(UPLOAD_EXCEL_DATA_MAXCELL_COUNT, "");
	}	
	
	public String getCustomWQ(){
		return getStringValue(CUSTOMWQ_DEFINER,"");
	}

	public String getDownloadEncoding(){
		return getStringValue(DOWNLOAD_ENCODING,"UTF-8");
	}

	/**
	 * A missing value yields 100000 through the default string. Unparseable text gives 0 because
	 * maxRowCount starts at 0: "100k" returns 0, not 100000.
	 */
	public int getExcelMaxRowCount(){
		int maxRowCount = 0;
		String sRowCount = getStringValue(DOWNLOAD_EXCEL_DATA_MAXCOUNT, "100000");

		try{
			maxRowCount = Integer.parseInt(sRowCount);
		}catch(Exception ne){}

		return maxRowCount;
	}
	
	
	public  String getDataXMLConvertor(){
	    return getStringValue(DOWNLOAD_EXCEL_DATAXML_CONVERTOR, "");
	}
	
	public  String getDataXMLProvider(){
	    return getStringValue(DOWNLOAD_EXCEL_DATAXML_PROVIDER, "");
	}
	
	public  String getDataXMLProviderPattern(){
	    return getStringValue(DOWNLOAD_EXCEL_DATAXML_PATTERN, "");
	}
	
	
	public  String getOpenCSV(){
	    return getStringValue(CSV_OPENCSV, "false");
	}

	public  String getValidExtension(){
	    return getStringValue(UPLOAD_EXCEL_VALID_EXTENSION, "");
	}
	
	public  String getExcelBaseDir(){
	    return getStringValue(DOWNLOAD_EXCEL_BASEDIR, "");
	}
	
	/**
	 * Returns the text "false" when unset; callers compare the string themselves.
	 */
	public  String getExcelLazyInfoArr(){
	    return getStringValue(DOWNLOAD_EXCEL_LAZYINFOARR, "false");
	}
	
	public  String getDateTypeDate(){
	    return getStringValue(DOWNLOAD_EXCEL_DATETYPEDATE, "");
	}	

	public  String getExcelXmlEncode(){
	    return getStringValue(DOWNLOAD_EXCEL_XMLENCODE, "");
	}
	
	public  String getExcelFileNameDefiner(){
	    return getStringValue(DOWNLOAD_EXCEL_FILENAMEDEFINER, "");
	}

	public  String getExcelFileNameURLEncode(){
	    return getStringValue(DOWNLOAD_EXCEL_URLENCODE, "");
	}
	
	public  String getExcelServiceHandler(){
            return getStringValue(DOWNLOAD_EXCEL_SERVICEHANDLER, "");
        }

	public  String getExcelServiceHandlerSameSite(){
            return getStringValue(DOWNLOAD_EXCEL_SERVICEHANDLER_SAMESITE, "");
        }

	public String getApplyExcelFormat() {
	    return getStringValue(UPLOAD_EXCEL_APPLYEXCELFORMAT, "");
	}
	
	public String getApplyExcelFormatCellType() {
            return getStringValue(UPLOAD_EXCEL_APPLYEXCELFORMAT_CELLTYPE, "");
        }

	public String getDataRefine() {
	    // Returns "true" when unset, so an empty or missing attribute cannot switch this setting
	    // off.
	    return getStringValue(UPLOAD_EXCEL_DATAREFINE, "true");
	}	
	
	public String getPriorPlugins(){
	    // Returned as one raw string, "" when unset; any splitting into plugin names is left to
	    // callers.
	    return getStringValue(PRIOR_PLUGINS,"");
	}
	
	public String getDataListLoadDataProvider(){
	    return getStringValue(DATALIST_LOAD_DATAPROVIDER,"");
	}

	public String getDataListLoadMaxRowCount(){
	    // Returned as raw text, "" when unset, so callers do any numeric parsing and choose their
	    // own fallback.
	    return getStringValue(DATALIST_LOAD_MAXROWCOUNT,"");
	}
	
	public String getDataListLoadChunkRowCount(){
	    // Like getDataListLoadMaxRowCount, the chunk size is returned unparsed, and "" when unset.
	    return getStringValue(DATALIST_LOAD_CHUNKROWCOUNT,"");
	}
	
}

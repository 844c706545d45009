package renvanix.download.handl;

import renvanix.RenvaNixConfig;
import renvanix.util.ClassUtil;

/**
 * Holds the definers of excel/download/mobile/definer and excel/download/fileNameDefiner, loaded
 * once so that both requests of a mobile download reach the same definer.
 */
public class MobileExcelManager {

	private static final MobileExcelManager instance = new MobileExcelManager();

	private final AbstractDownload downloadDefiner;

	private final AbstractDownload excelFileNameDefiner;

	private MobileExcelManager() {
		downloadDefiner = (AbstractDownload) ClassUtil.newInstance(RenvaNixConfig.getInstance().getAndroidDefiner());
		excelFileNameDefiner = (AbstractDownload) ClassUtil.newInstance(RenvaNixConfig.getInstance().getExcelFileNameDefiner());
	}

	public static MobileExcelManager getInstance() {
		return instance;
	}

	public AbstractDownload getDownloadDefiner() {
		return downloadDefiner;
	}

	public AbstractDownload getExcelFileNameDefiner() {
		return excelFileNameDefiner;
	}
}

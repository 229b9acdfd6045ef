/*
 * Holds an ad error as an immutable code and message, and defines the numeric codes in ranges:
 * 100–105 for server-side app and pid checks, 700–705 for setup problems, 706–770 for no-fill
 * failures and 800–803 for show failures. The static getMessage maps a code to fixed English text,
 * while isNoAdFillError and isServerErrorCode test which range a code falls in.
 */
package com.talmevex.adsdk.api.base;

public class AdError {
	/**
	 * Show-failure codes 800–803 lie outside both ranges tested by isNoAdFillError and
	 * isServerErrorCode.
	 */
	public static final int ERROR_CODE_AD_EXPIRED = 800;
	public static final int ERROR_CODE_ACTIVITY_CREATE_ERROR = 801;
	public static final int ERROR_CODE_AD_DESTROYED = 802;
	public static final int ERROR_CODE_AD_REPEATED = 803;
	
    /**
     * Codes 700–705 sit below the no-fill range, so isNoAdFillError returns false for them.
     */
    public static final int ErrorSDKNoAppID             = 700;
    public static final int ErrorSDKNoContext           = 701;
    public static final int ErrorSDKInitFailed          = 702;
    public static final int ErrorCoppaRestriction       = 703;
	public static final int ErrorNonePid				= 704;
	public static final int ErrorAppInActive            = 705;
	/**
	 * 706 starts the range isNoAdFillError accepts; every code from here through 733 is inside it,
	 * including 709, which is not named as a no-fill code.
	 */
	public static final int ErrorNoAdFillTimeOut        = 706;
	public static final int ErrorNoAdFillUnKnown        = 707;
	public static final int ErrorNoAdFillNoWin          = 708;
	public static final int ErrorAdTypeInconsistent     = 709;
	public static final int ErrorNoAdFillNoVideo        = 710;

	public static final int ErrorNoAdFillVideoDownloadTimeout		  = 711;
	public static final int ErrorNoAdFillVideoDownloadError		 	 = 712;
	public static final int ErrorNoAdFillAdFilledTimeout        = 713;
	public static final int ErrorNoAdFillRequestError        = 714;
	public static final int ErrorNoAdFillDataParseError        = 715;
	public static final int ErrorNoAdFillNoCode        = 716;
	public static final int ErrorNoAdFillUnknownCode        = 717;
	public static final int ErrorNoAdFillNoAdData        = 718;
	public static final int ErrorNoAdFillVastParseError        = 719;
	public static final int ErrorNoAdFillNoAdNode        = 720;
	public static final int ErrorNoAdFillNoMediaFile        = 721;
	public static final int ErrorNoAdFillMediaFileUnsupported        = 722;
	public static final int ErrorNoAdFillMediaFileNull        = 723;
	public static final int ErrorNoAdFillMediaFileInvalid        = 724;
	public static final int ErrorTrackerInvalid        = 724;
	public static final int ErrorNoAdFillNoWrapper        = 725;
	public static final int ErrorNoAdFillWrapperInValid        = 726;
	public static final int ErrorNoAdFillWrapperReqLimited        = 727;
	public static final int ErrorNoAdFillWrapperResultNull        = 728;
	public static final int ErrorNoAdFillWrapperFailed        = 729;
	public static final int ErrorNoAdFillWrapperTimeout        = 730;
	public static final int ErrorNoAdFillVideoInvalidDuration        = 731;
	public static final int ErrorNoAdFillResourceClear        = 732;
	public static final int ErrorNoAdFillHtmlError        = 733;
    /**
     * Upper bound of the no-fill range rather than a reported failure; getMessage has no case for
     * it and returns an empty string.
     */
    public static final int ErrorNoAdFillEnd        = 770;
    
	/**
	 * Codes 100–105 form the range isServerErrorCode checks; the trailing comments describe each
	 * rejection.
	 */
	public static final int ServerErrorPkgNotExist			= 100;//App包名为空或不存在
	public static final int ServerErrorAppPkgInconsistent	= 101;//App包名不一致
	public static final int ServerErrorAppInAcive			= 102;//App不是active
	public static final int ServerErrorAppPidInconsistent	= 103;//App和Pid不匹配
	public static final int ServerErrorPidInAcive			= 104;//Pid不是active
	public static final int ServerErrorAdtypePidInconsistent= 105;//请求的广告类型和pid配置的类型不一致
	
    /**
     * Both fields are set once in the constructor and never change; errorMsg is stored as given,
     * not looked up from getMessage(int).
     */
    private final int    errorCode;
    private final String errorMsg;

    /**
     * No validation: any int and any message, including null, are accepted as given.
     */
    public AdError(int errorCode, String errorMsg) {
        this.errorCode   = errorCode;
        this.errorMsg    = errorMsg;
    }

	public static String getMessage(int code) {
		// Starts empty so any code without a case, such as 770 or an unlisted value, returns an
		// empty string rather than null.
		String ret = "";
		switch (code) {
			//服务器错误码
			case ServerErrorPkgNotExist:
			case ServerErrorAppPkgInconsistent:
			case ServerErrorAppInAcive:
			case ServerErrorAppPidInconsistent:
			case ServerErrorPidInAcive:
			case ServerErrorAdtypePidInconsistent:
				// All six server codes fall through to this break, so getMessage returns an empty
				// string for them.
				break;
			//客户端内部错误
			case ERROR_CODE_AD_EXPIRED:
				// Each case below sets one fixed English string and breaks, so no case falls into
				// the next.
				ret = "Show failed because the ad is expired";
				break;
			case ERROR_CODE_ACTIVITY_CREATE_ERROR:
				ret = "Show failed because the fullscreen activity is error";
				break;
			case ERROR_CODE_AD_DESTROYED:
				ret = "Show failed because the ad has been destroyed";
				break;
			case ERROR_CODE_AD_REPEATED:
				ret = "Show failed because the ad is repeatedly displayed";
				break;
			case ErrorNoAdFillNoCode:
				ret = "response no code parameter";
				break;
			case ErrorNoAdFillUnknownCode:
				ret = "unknown code,";
				break;
			case ErrorNoAdFillNoAdData:
				ret = "response no data parameter or data is null";
				break;
			case ErrorNoAdFillDataParseError:
				ret = "response parse error";
				break;
			case ErrorNoAdFillVastParseError:
				ret = "vast xml parse error";
				break;
			case ErrorNoAdFillNoAdNode:
				ret = "vast no ad node";
				break;
			case ErrorNoAdFillNoMediaFile:
				ret = "vast no mediafile node";
				break;
			case ErrorNoAdFillMediaFileUnsupported:
				ret = "vast mediafile is unsupported";
				break;
			case ErrorNoAdFillMediaFileNull:
				ret = "vast mediafile url is null";
				break;
			case ErrorNoAdFillMediaFileInvalid:
				ret = "vast mediafile url is invalid";
				break;
			case ErrorNoAdFillNoWrapper:
				ret = "vast wrapper url is null or not not found wrapper node";
				break;
			case ErrorNoAdFillWrapperInValid:
				ret = "vast wrapper url is invalid";
				break;
			case ErrorNoAdFillWrapperReqLimited:
				ret = "vast wrapper url redirect reaches maximum limits";
				break;
			case ErrorNoAdFillWrapperResultNull:
				ret = "vast wrapper url request result is null";
				break;
			case ErrorNoAdFillWrapperFailed:
				ret = "vast wrapper url request failed";
				break;
			case ErrorNoAdFillWrapperTimeout:
				ret = "vast wrapper url request timeout";
				break;
			case ErrorNoAdFillVideoInvalidDuration:
				ret = "Video duration is invalid";
				break;
			case ErrorNoAdFillResourceClear:
				ret = "Resource is Cleared";
				break;
			case ErrorNoAdFillHtmlError:
				ret = "Html load Error";
				break;
			case ErrorAdTypeInconsistent:
				ret = "Load failed because the ad type and pid are inconsistent";
				break;
			//初始化或者参数问题导致请求无法发出
			case ErrorNonePid:
				ret = "Load failed because of no pid passed";
				break;
			case ErrorNoAdFillTimeOut:
				ret = "campaign api connection timeout";
				break;
			case ErrorNoAdFillAdFilledTimeout:
				ret = "No ad fill because of ad filled timeout";
				break;
			case ErrorNoAdFillUnKnown:
				ret = "unknown error";
				break;
			case ErrorNoAdFillNoWin:
				ret = "no ad win this time";
				break;
			case ErrorSDKNoAppID:
				ret = "SDK initialization failed because of missing appid";
				break;
			case ErrorSDKNoContext:
				ret = "SDK initialization failed because of no context passed";
				break;
			case ErrorSDKInitFailed:
				ret = "Load failed because sdk initialization failed";
				break;
			case ErrorCoppaRestriction:
				ret = "Load failed because of coppa restriction";
				break;
			case ErrorAppInActive:
				ret = "Load failedbecause the app is inactive, please check your app setup";
				break;
			case ErrorNoAdFillVideoDownloadTimeout:
				ret = "load failed because video download timeout";
				break;
			case ErrorNoAdFillVideoDownloadError:
				ret = "load failed because video download error";
				break;
			case ErrorNoAdFillRequestError:
				ret = "No ad fill because of request error";
				break;
			//视频数据为空
			case ErrorNoAdFillNoVideo:
				ret = "load failed because video is empty";
				break;
		}
		return ret;
    }
    /**
     * True for 706 through 770 inclusive: 706 and 733 give true, while 705 and 800 give false.
     */
    public  static boolean isNoAdFillError(int code){
		return code>=ErrorNoAdFillTimeOut && code<=ErrorNoAdFillEnd;
	}

	/**
	 * True only for 100 through 105; 99 and 106 give false.
	 */
	public static boolean isServerErrorCode(int code){
		return code>=ServerErrorPkgNotExist && code<=ServerErrorAdtypePidInconsistent;
	}
    /**
     * Returns the raw code; pass it to isNoAdFillError or isServerErrorCode to classify it.
     */
    public int getCode() {
        return errorCode;
    }

    /**
     * Returns the message passed to the constructor, which may differ from the static
     * getMessage(int) text for the same code.
     */
    public String getMessage() {
        return errorMsg;
    }
}

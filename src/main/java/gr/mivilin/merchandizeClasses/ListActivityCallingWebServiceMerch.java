package gr.mivilin.merchandizeClasses;

import gr.mivilin.core.ListActivityCallingWebService;

/**
 * List screens of the app (reports list, messages). Everything they use, the progress dialog, the
 * fatal and informative dialogs and the theme, comes from ListActivityCallingWebService and its
 * bases; this is the app's name for that base, as ActivityCallingWebServiceMerch is for
 * ActivityCallingWebService.
 */
public class ListActivityCallingWebServiceMerch extends ListActivityCallingWebService {
}

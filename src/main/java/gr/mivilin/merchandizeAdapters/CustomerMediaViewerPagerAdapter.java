/*
 * Shows a list of customer media files as ViewPager pages, one WebView per file, with the HTML
 * chosen by file type. JPG and PNG files are shown inline through a template whose CSS sizes the
 * image by orientation. PDF, video, PowerPoint and any other type get an icon page whose image
 * click calls the "openExternalApp" JavaScript interface. That interface opens the file in another
 * app through a FileProvider content URI with read permission, or shows a toast when no app can
 * take it. destroyItem removes and destroys each WebView, and POSITION_NONE makes every page
 * rebuild on notifyDataSetChanged.
 */
package gr.mivilin.merchandizeAdapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import gr.mivilin.extras.Utils;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeClasses.CustomerMediaFile;

import java.util.ArrayList;

public class CustomerMediaViewerPagerAdapter extends PagerAdapter {

    /**
     * An Activity is needed because the click handlers call startActivity and show toasts from it.
     */
    private Activity context;
    private final String autoResizeCSS = "<style> @media screen and (orientation: portrait) { img{display: inline; height: auto; max-width: 100%;} } @media screen and (orientation: landscape) { img{display: inline; max-height: 85%; width: auto;} } </style>";
    /**
     * Image page template: $TITLE$ and $SOURCE$ are replaced in instantiateItem. The portrait rule
     * caps width at 100%, and the landscape rule caps height at 85%.
     */
    private String imageHtml = "<!DOCTYPE HTML> <html> "
            + "<style> "
            + "@media screen and (orientation: portrait) { "
            + "img{display: inline;" + " height: auto;" + " max-width: 100%;}" + " }" + " @media screen and (orientation: landscape) {"
            + " img{display: inline; max-height: 85%; width: auto;}"
            + " } </style> <head> <meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\"> <meta name=\"viewport\" content=\"width=device-width,height=device-height, initial-scale=1, maximum-scale=1\"> <meta name=\"apple-mobile-web-app-capable\" content=\"yes\"> <meta name=\"apple-mobile-web-app-status-bar-style\" content=\"black-translucent\"> <meta name=\"handheldFriendly\" content=\"true\"> <title></title> </head> <body><div style=\"text-align:center;\"> <h2>$TITLE$</h2> </div> <div align=\"center\"> <img src=\"$SOURCE$\" > </div> </body> </html>";
    private String html = "<!DOCTYPE HTML> <html> "
            + "<head> <meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\"> <meta name=\"viewport\" content=\"width=device-width,height=device-height, initial-scale=1, maximum-scale=1\"> <meta name=\"apple-mobile-web-app-capable\" content=\"yes\"> <meta name=\"apple-mobile-web-app-status-bar-style\" content=\"black-translucent\"> <meta name=\"handheldFriendly\" content=\"true\"> <title></title> </head> <body><div style='text-align:center;'> <h2>$TITLE$</h2></div> <div align=\"center\"> <video id=\"video\" autobuffer controls height=\"320\" width=\"480\"> <source src=\"$SOURCE$\"> </video> </div> </body> </html>";

    /**
     * Icon page template. Clicking the image calls performClick on the object registered as
     * "openExternalApp", so every branch using this template must register that interface.
     */
    private String externalAppTest = "<html><head> <style> table,tr,td { width: 100%; height: 100%; !important; text-align: center; } </style> </head><body> <div align='center'><h1>$TITLE$</h1></div> <table> <tr><td> <a>  <img height=\"90\" width=\"90\" onclick=\"openExternalApp.performClick()\" src=\"$SOURCE$\"/></a> </td></tr> </table> </body></html> ";

    /**
     * The caller's list is kept as given; changes to it reach the pager only after
     * notifyDataSetChanged.
     */
    ArrayList<CustomerMediaFile> mediaFiles;

    public CustomerMediaViewerPagerAdapter(Activity context, ArrayList<CustomerMediaFile> pages) {
        this.context = context;
        this.mediaFiles = pages;

    }

    @Override
    public int getCount() {
        return mediaFiles.size();
    }

    /**
     * instantiateItem returns the WebView itself as the page key, so identity comparison is
     * enough.
     */
    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    /*Instantiate the WebView items as required and set them up*/ public Object instantiateItem(ViewGroup container, final int position) {
        // A fresh WebView is built for every instantiation; nothing is recycled between pages.
        WebView w = new WebView(context);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        w.setLayoutParams(lp);
        w.setWebViewClient(new WebViewClient());

        // When the page asks for a full-screen custom view, as a video element does, the file is
        // handed to an external video app instead.
        w.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // FileProvider requires this authority, package name plus ".provider", to match a
                // provider declared for the app, or getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", mediaFiles.get(position).getMediaFile());
                Intent videoIntent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).setDataAndType(uri, "video/*");

                // The activity is started only when Utils.grantUriPermissions returns true;
                // otherwise a toast reports that no application was found.
                if (Utils.grantUriPermissions(context, videoIntent, uri)) {
                    context.startActivity(videoIntent);
                } else {
                    Toast.makeText(context, R.string.application_not_found, Toast.LENGTH_SHORT).show();

                }

            }
        });

        w.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        // JavaScript must be on for the onclick handler in externalAppTest to reach the injected
        // interface.
        w.getSettings().setJavaScriptEnabled(true);
        w.getSettings().setDisplayZoomControls(false);

        // Overview mode with a wide viewport and initial scale 1 starts the page zoomed out to fit
        // the screen.
        w.getSettings().setLoadWithOverviewMode(true);
        w.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        w.getSettings().setUseWideViewPort(true);
        w.getSettings().setAllowFileAccess(true);
        w.setInitialScale(1);
        // File types are matched case-insensitively, so "PDF" and "pdf" both take this branch.
        if (mediaFiles.get(position).getFileType().equalsIgnoreCase("pdf")) {

            // Each branch registers its own performClick, so the MIME type sent to the external
            // app follows the branch: application/pdf here.
            w.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void performClick() {
                    Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", mediaFiles.get(position).getMediaFile());
                    Intent pdfIntent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).setDataAndType(uri, "application/pdf");

                    if (Utils.grantUriPermissions(context, pdfIntent, uri)) {
                        context.startActivity(pdfIntent);
                    } else {
                        Toast.makeText(context, R.string.application_not_found, Toast.LENGTH_SHORT).show();

                    }
                }
            }, "openExternalApp");
            // The icon page shows the PDF icon from app resources; the HTML-escaped description
            // becomes the title.
            w.loadDataWithBaseURL("file:///android_res/drawable/pdf_icon.png", externalAppTest.replace("$TITLE$", htmlText(mediaFiles.get(position).getDescription())).replace("$SOURCE$", "file:///android_res/drawable/pdf_icon.png"), "text/html", "UTF-8", null);

        } else if (mediaFiles.get(position).getFileType().equalsIgnoreCase("avi") | mediaFiles.get(position).getFileType().equalsIgnoreCase("3gp") | mediaFiles.get(position).
                getFileType().equalsIgnoreCase("mp4")) {
            w.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void performClick() {
                    Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", mediaFiles.get(position).getMediaFile());
                    Intent videoIntent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).setDataAndType(uri, "video/*");

                    if (Utils.grantUriPermissions(context, videoIntent, uri)) {
                        context.startActivity(videoIntent);
                    } else {
                        Toast.makeText(context, R.string.application_not_found, Toast.LENGTH_SHORT).show();

                    }
                }
            }, "openExternalApp");
            // Video pages show the generic no-thumbnail image rather than a frame from the file.
            w.loadDataWithBaseURL("file:///android_res/drawable/ic_media_video_poster.png", externalAppTest.replace("$TITLE$", htmlText(mediaFiles.get(position).getDescription())).replace("$SOURCE$", "file:///android_res/drawable/no_thumb_available.png"), "text/html", "UTF-8", null);

        } else if (mediaFiles.get(position).getFileType().equalsIgnoreCase("powerpoint")) {
            // PowerPoint files are sent with the application/vnd.ms-powerpoint MIME type.
            w.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void performClick() {
                    Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", mediaFiles.get(position).getMediaFile());
                    Intent powerPointIntent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).setDataAndType(uri, "application/vnd.ms-powerpoint");
                    if (Utils.grantUriPermissions(context, powerPointIntent, uri)) {
                        context.startActivity(powerPointIntent);
                    } else {
                        Toast.makeText(context, R.string.application_not_found, Toast.LENGTH_SHORT).show();

                    }
                }
            }, "openExternalApp");
            w.loadDataWithBaseURL("file:///android_res/drawable/ppt_icon_win.png", externalAppTest.replace("$TITLE$", htmlText(mediaFiles.get(position).getDescription())).replace("$SOURCE$", "file:///android_res/drawable/ppt_icon_win.png"), "text/html", "UTF-8", null);

        } else if (mediaFiles.get(position).getFileType().equalsIgnoreCase("jpg") || mediaFiles.get(position).getFileType().equalsIgnoreCase("png")) {
            // Only jpg and png are shown inline; "jpeg" or "gif" fall through to the generic
            // external-app branch.
            String resizedHtml = imageHtml.replace("$TITLE$", htmlText(mediaFiles.get(position).getDescription()));
            // The base URL is the file's own path. The image source is the absolute file path
            // HTML-escaped, so characters such as & in names don't break the attribute.
            w.loadDataWithBaseURL("file://" + mediaFiles.get(position).getMediaFile().getAbsolutePath(), resizedHtml.replace("$SOURCE$", htmlText("file:///" + mediaFiles.get(position).getMediaFile().getAbsolutePath())), "text/html", "UTF-8", null);

        } else {
            w.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void performClick() {
                    Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", mediaFiles.get(position).getMediaFile());
                    Intent starterIntent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).setDataAndType(uri, "application/*");
                    if (Utils.grantUriPermissions(context, starterIntent, uri)) {
                        context.startActivity(starterIntent);
                    } else {
                        Toast.makeText(context, R.string.application_not_found, Toast.LENGTH_SHORT).show();

                    }
                }
            }, "openExternalApp");
            w.loadDataWithBaseURL("file:///android_res/drawable/no_thumb_available.png", externalAppTest.replace("$TITLE$", htmlText(mediaFiles.get(position).getDescription())).replace("$SOURCE$", "file:///android_res/drawable/no_thumb_available.png"), "text/html", "UTF-8", null);

        }

        ((ViewPager) container).addView(w);
        return w;
    }

    /**
     * Returns an empty string for null and otherwise escapes HTML special characters, so a
     * description "A & B" becomes "A &amp; B" before insertion into a template.
     */
    private static String htmlText(String value) {
        return (value == null) ? "" : TextUtils.htmlEncode(value);
    }

    /**
     * Removes the page and destroys the WebView, releasing its resources; the object must be the
     * WebView returned by instantiateItem.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
        ((WebView) object).destroy();
    }

    //forces recreation of views on notifyDataSetChanged
    @Override
    public int getItemPosition(Object object) {
        // Every WebView and its JavaScript interface is rebuilt from the current mediaFiles list
        // when the data set changes.
        return POSITION_NONE;
    }

}

/*
 * Hosts a note editor inside a WebView, using an inline HTML page with a title line, an edit-time
 * line and a contenteditable body, plus a script object RE that Java drives by building script
 * strings. Calls from Java go through exec, which queues scripts until onPageFinished and then
 * runs them in call order. Events from the page arrive on the bridge off the main thread and are
 * posted to the main handler before reaching the listeners. mContents mirrors the body HTML:
 * setHtml and each onHtml report update it, so getHtml needs no round trip to the page. Every
 * string argument passes through quote so it lands in the script as a single-quoted literal.
 */
package com.syvitia.android.note.ui.widget.richeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

/**
 * A WYSIWYG editor: a WebView holding a title line and a contenteditable body. Calls made
 * before the page has loaded are queued and run once it is ready. The page reports back through
 * a JavaScript bridge: HTML changes, focus, long presses on a word, image taps, the font size
 * and the formats active at the caret.
 */
public class RichEditor extends WebView {

    /**
     * These are the formats active at the caret, decoded by Bridge.onState. Each value pairs with
     * one token that RE.state reports.
     */
    public enum Type {
        BOLD,
        ITALIC,
        UNDERLINE,
        STRIKETHROUGH,
        ORDEREDLIST,
        UNORDEREDLIST,
        BLOCKQUOTE,
        H1,
        H2,
        H3
    }

    /**
     * Every callback runs on the main thread, posted there by the bridge.
     */
    public interface OnEditorListener {
        void onHtmlChanged(String html);

        void onEditorReady();

        void onEditorFocused();

        void onContentLongClick(String text);

        /**
         * html is the whole body, noteId the id last given to reportEdit, index the image's
         * position among the body's images.
         */
        void onImageClick(String html, long noteId, int index);

        void getSelectFontSizeCallback(String fontSize);
    }

    public interface OnFormatChangeListener {
        void onFormatChanged(String text, List<Type> types);
    }

    /**
     * The empty title and edit-time divs are hidden by :empty, and an empty body shows its
     * placeholder attribute through a :before rule. RE.changed reports the body only when
     * innerHTML differs from RE.last. RE.setHtml updates RE.last, so content loaded from Java does
     * not echo back as an edit. RE.css keeps one style element per selector and property, so a
     * later colour call replaces the earlier rule instead of adding another.
     */
    private static final String PAGE = "<!DOCTYPE html><html><head>"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, user-scalable=no\">"
            + "<style>"
            + "html,body{margin:0;padding:0;background:transparent;}"
            + "body{font-size:16px;line-height:1.5;word-wrap:break-word;}"
            + "#title{font-size:20px;font-weight:bold;padding:12px 16px 0 16px;}"
            + "#title:empty{display:none;}"
            + "#edit_time{font-size:12px;opacity:0.6;padding:4px 16px 0 16px;}"
            + "#edit_time:empty{display:none;}"
            + "#editor{min-height:200px;padding:12px 16px;outline:0;}"
            + "#editor:empty:before{content:attr(placeholder);opacity:0.5;}"
            + "img{max-width:100%;height:auto;}"
            + "blockquote{margin:0;padding-left:12px;border-left:3px solid #ccc;}"
            + "</style></head><body>"
            + "<div id=\"title\"></div><div id=\"edit_time\"></div>"
            + "<div id=\"editor\" contenteditable=\"true\"></div>"
            + "<script>"
            + "var RE={};RE.editor=document.getElementById('editor');RE.last='';"
            + "RE.changed=function(){var h=RE.editor.innerHTML;if(h!=RE.last){RE.last=h;bridge.onHtml(h);}RE.state();};"
            + "RE.setHtml=function(h){RE.editor.innerHTML=h;RE.last=RE.editor.innerHTML;};"
            + "RE.setTitle=function(t){document.getElementById('title').textContent=t;};"
            + "RE.setEditTime=function(t){var d=t?new Date(parseInt(t)):null;"
            + "document.getElementById('edit_time').textContent=d?d.toLocaleString():'';};"
            + "RE.reportEdit=function(id,user,t){RE.editor.setAttribute('data-note',id);"
            + "RE.editor.setAttribute('data-user',user);RE.editor.setAttribute('data-edit-time',t);};"
            + "RE.setPlaceholder=function(p){RE.editor.setAttribute('placeholder',p);};"
            + "RE.css=function(sel,prop,val){var s=document.getElementById('re_'+sel+prop);"
            + "if(!s){s=document.createElement('style');s.id='re_'+sel+prop;document.head.appendChild(s);}"
            + "s.textContent=sel+'{'+prop+':'+val+';}';};"
            + "RE.exec=function(c,v){RE.editor.focus();document.execCommand(c,false,v||null);RE.changed();};"
            + "RE.insertImage=function(url){RE.exec('insertHTML','<img src=\"'+url+'\"/><br>');};"
            + "RE.blur=function(){RE.editor.blur();};"
            + "RE.state=function(){var t=[];"
            + "['bold','italic','underline','strikeThrough','insertOrderedList','insertUnorderedList'].forEach(function(c){"
            + "try{if(document.queryCommandState(c))t.push(c);}catch(e){}});"
            + "var b=''+document.queryCommandValue('formatBlock');t.push('block:'+b.toLowerCase());"
            + "bridge.onState(t.join(','));"
            + "var n=window.getSelection().anchorNode;if(n&&n.nodeType==3)n=n.parentNode;"
            + "if(n&&RE.editor.contains(n)){bridge.onFontSize(''+parseInt(window.getComputedStyle(n).fontSize));}};"
            + "RE.editor.addEventListener('input',RE.changed);"
            + "RE.editor.addEventListener('keyup',RE.state);"
            + "RE.editor.addEventListener('focus',function(){bridge.onFocus();});"
            + "RE.editor.addEventListener('click',function(e){"
            + "if(e.target.tagName=='IMG'){var imgs=RE.editor.getElementsByTagName('img');"
            + "bridge.onImage(RE.editor.innerHTML,Array.prototype.indexOf.call(imgs,e.target));}else{RE.state();}});"
            + "RE.editor.addEventListener('contextmenu',function(e){var s=''+window.getSelection();"
            + "if(s.trim().length>0){bridge.onLongClick(s.trim());}});"
            + "</script></body></html>";

    /**
     * Bridge methods run on a WebView background thread. This handler moves their results to the
     * main thread, where the fields are written and the listeners are called.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * These are scripts issued before the page finished loading, kept in call order until
     * onPageFinished runs them.
     */
    private final List<String> pendingScripts = new ArrayList<>();
    /**
     * This stays false until the page has loaded; after that, exec runs each script at once.
     */
    private boolean isReady;
    private String mContents = "";
    /**
     * This is the id from the last reportEdit, passed along with image taps. It is 0 until
     * reportEdit is called.
     */
    private long noteId;
    private OnEditorListener onEditorListener;
    private OnFormatChangeListener onFormatChangeListener;

    public RichEditor(Context context) {
        this(context, null);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccess(true);
        setBackgroundColor(Color.TRANSPARENT);
        // The interface is added before the page loads, because an interface becomes visible to a
        // page only when that page loads after the call.
        addJavascriptInterface(new Bridge(), "bridge");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The flag is set before the queue is replayed, so a later exec call runs directly
                // instead of being queued. The replay keeps call order, so a setHtml followed by
                // setBold applies in that order.
                isReady = true;
                for (String script : pendingScripts) {
                    evaluateJavascript(script, null);
                }
                pendingScripts.clear();
                // onEditorReady fires after every queued script has been handed to the page, so
                // the content and colours set earlier are already on their way.
                if (onEditorListener != null) {
                    onEditorListener.onEditorReady();
                }
            }
        });
        loadDataWithBaseURL("file:///", PAGE, "text/html", "utf-8", null);
    }

    public void setOnEditorListener(OnEditorListener listener) {
        this.onEditorListener = listener;
    }

    public void setOnFormatChangeListener(OnFormatChangeListener listener) {
        this.onFormatChangeListener = listener;
    }

    private void exec(String script) {
        // Before the page has loaded, evaluateJavascript would have no RE object to call, so the
        // script waits in the queue instead.
        if (isReady) {
            evaluateJavascript(script, null);
        } else {
            pendingScripts.add(script);
        }
    }

    /**
     * Turns text into a single-quoted JavaScript string literal, and null gives the empty literal
     * ''. Backslashes and single quotes are escaped. Line breaks and U+2028 or U+2029 become
     * escape sequences, because a raw one would break the literal. For example, a\b'c becomes
     * 'a\\b\'c'.
     */
    private static String quote(String text) {
        if (text == null) {
            return "''";
        }
        StringBuilder sb = new StringBuilder("'");
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\u2028':
                    sb.append("\\u2028");
                    break;
                case '\u2029':
                    sb.append("\\u2029");
                    break;
                default:
                    // A '<' that starts </script is written as <\/ and i skips the slash, so
                    // </script> comes out as <\/script>. Any other '<' passes through unchanged.
                    if (c == '<' && text.startsWith("</script", i)) {
                        sb.append("<\\/");
                        i++;
                    } else {
                        sb.append(c);
                    }
                    break;
            }
        }
        return sb.append("'").toString();
    }

    public void setHtml(String html) {
        mContents = html == null ? "" : html;
        // mContents is set at once, so getHtml returns the new body even before the page has
        // loaded.
        exec("RE.setHtml(" + quote(mContents) + ");");
    }

    /**
     * The body's HTML as last reported by the page (or last set).
     */
    public String getHtml() {
        return mContents;
    }

    public void setEditorTitle(String title) {
        exec("RE.setTitle(" + quote(title) + ");");
    }

    public void setEditTime(String time) {
        exec("RE.setEditTime(" + quote(time) + ");");
    }

    /**
     * Marks the body as edited for noteId by user at time (ms as text).
     */
    public void reportEdit(long noteId, String user, String time) {
        this.noteId = noteId;
        // noteId goes into the script as a bare number literal. The page stores it, the user and
        // the time as data- attributes on the body.
        exec("RE.reportEdit(" + noteId + "," + quote(user) + "," + quote(time) + ");");
    }

    public void setPlaceholder(String placeholder) {
        exec("RE.setPlaceholder(" + quote(placeholder) + ");");
    }

    public void setNightMode(boolean night) {
        // Night mode only dims images to 0.8 opacity through a css rule; text colours come from
        // the colour setters below.
        exec("RE.css('img','opacity','" + (night ? "0.8" : "1") + "');");
    }

    public void setEditorFontColorHex(String color) {
        // The colour goes into the css rule as given, so any CSS colour text such as #333333
        // works.
        exec("RE.css('body','color'," + quote(color) + ");");
    }

    public void setEditorAnchorColorHex(String color) {
        exec("RE.css('a','color'," + quote(color) + ");");
    }

    public void setEditorTitleFontColorHex(String color) {
        exec("RE.css('#title','color'," + quote(color) + ");");
    }

    public void setBlockquoteFontColorHex(String color) {
        exec("RE.css('blockquote','color'," + quote(color) + ");");
    }

    public void setBold() {
        // RE.exec first focuses the body, so the format applies at its caret or selection. It then
        // reports the changed HTML and the new format state.
        exec("RE.exec('bold');");
    }

    public void setItalic() {
        exec("RE.exec('italic');");
    }

    public void setUnderline() {
        exec("RE.exec('underline');");
    }

    public void setBullets() {
        exec("RE.exec('insertUnorderedList');");
    }

    public void insertImage(String url) {
        // The image is inserted at the caret as an img tag followed by a line break, with the url
        // placed in the src attribute as given.
        exec("RE.insertImage(" + quote(url) + ");");
    }

    public void clearFocusEditor() {
        exec("RE.blur();");
    }

    /**
     * This object is registered as window.bridge, and page script calls its methods on a WebView
     * thread.
     */
    private final class Bridge {
        @JavascriptInterface
        public void onHtml(final String html) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // mContents is written here on the main thread, which keeps it in step with
                    // setHtml.
                    mContents = html;
                    if (onEditorListener != null) {
                        onEditorListener.onHtmlChanged(html);
                    }
                }
            });
        }

        @JavascriptInterface
        public void onFocus() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (onEditorListener != null) {
                        onEditorListener.onEditorFocused();
                    }
                }
            });
        }

        @JavascriptInterface
        public void onLongClick(final String text) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (onEditorListener != null) {
                        onEditorListener.onContentLongClick(text);
                    }
                }
            });
        }

        @JavascriptInterface
        public void onImage(final String html, final int index) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (onEditorListener != null) {
                        // noteId is read when the posted task runs, so it is the id from the
                        // latest reportEdit at that moment.
                        onEditorListener.onImageClick(html, noteId, index);
                    }
                }
            });
        }

        @JavascriptInterface
        public void onFontSize(final String size) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (onEditorListener != null) {
                        // size is the computed font size, in whole px, of the element at the
                        // caret, passed as text such as 16.
                        onEditorListener.getSelectFontSizeCallback(size);
                    }
                }
            });
        }

        @JavascriptInterface
        public void onState(final String state) {
            // The state is parsed on the bridge thread, and only the listener call is posted. The
            // state is a comma list such as bold,italic,block:h1. Tokens with no Type, such as
            // block:p or block:div, are dropped, but the raw string still goes to the listener.
            final List<Type> types = new ArrayList<>();
            for (String item : state.split(",")) {
                if ("bold".equals(item)) {
                    types.add(Type.BOLD);
                } else if ("italic".equals(item)) {
                    types.add(Type.ITALIC);
                } else if ("underline".equals(item)) {
                    types.add(Type.UNDERLINE);
                } else if ("strikeThrough".equals(item)) {
                    types.add(Type.STRIKETHROUGH);
                } else if ("insertOrderedList".equals(item)) {
                    types.add(Type.ORDEREDLIST);
                } else if ("insertUnorderedList".equals(item)) {
                    types.add(Type.UNORDEREDLIST);
                } else if ("block:blockquote".equals(item)) {
                    types.add(Type.BLOCKQUOTE);
                } else if ("block:h1".equals(item)) {
                    types.add(Type.H1);
                } else if ("block:h2".equals(item)) {
                    types.add(Type.H2);
                } else if ("block:h3".equals(item)) {
                    types.add(Type.H3);
                }
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (onFormatChangeListener != null) {
                        onFormatChangeListener.onFormatChanged(state, types);
                    }
                }
            });
        }
    }
}

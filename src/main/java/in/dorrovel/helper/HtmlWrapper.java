/*
 * Wraps HTML between a style block and a jQuery script; once the page is ready the script gathers
 * each img src under .storyContainer and, on a tap, calls Android.returnResult with that src and
 * the list.
 */
package in.dorrovel.helper;

public class HtmlWrapper {
    public static String styleTag = "<style></style>";
    private static String scriptTag = "<script type='text/javascript'>" +
            "$(document).ready(function(){\n" +
            "  console.log('images');\n" +
            "  var imageTags = $('.storyContainer').find('img');\n" +
            "  var imageSrcs = [];\n" +
            "  \n" +
            "  $.each(imageTags, function(key, val){\n" +
            "    imageSrcs.push(val.src);\n" +
            "  });\n" +
            "  \n" +
            "  $('.storyContainer').on('click', 'img', function(){\n" +
            "    console.log('image click');"
            + "    Android.returnResult($(this).attr('src'), imageSrcs)\n" + "" +
            "  });\n" +
            "});" +
            "</script>";

    /**
     * styleTag is public and not final, so reassigning it changes every later result.
     */
    public static String wrapHtml(String html) {
        return styleTag + html + scriptTag;
    }

}

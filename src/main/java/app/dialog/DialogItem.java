/*
 * Carries one dialog entry between the server list, the local store and the display chain; every
 * setting stays a string and is parsed where it is used, while active and displayCount are run
 * state filled in by whoever builds the item.
 */
package app.dialog;

class DialogItem
{
    String key;
    String viewKind;    // 0: 버튼 2개, 그 외: 버튼 1개
    String viewDay;
    String viewCount;
    String viewDelay;   // 분으로 계산
    String notApp;
    String okText;
    String cancelText;
    String siteUrl;
    String viewAt;
    boolean active;
    int displayCount;

    DialogItem(String key, String viewKind, String viewDay, String viewCount, String viewDelay,
               String notApp, String okText, String cancelText, String siteUrl, String viewAt, Boolean active, int displayCount)
    {
        this.key = key;
        this.viewKind = viewKind;
        this.viewDay = viewDay;
        this.viewCount = viewCount;
        this.viewDelay = viewDelay;
        this.notApp = notApp;
        this.okText = okText;
        this.cancelText = cancelText;
        this.siteUrl = siteUrl;
        this.viewAt = viewAt;
        this.active = active;
        this.displayCount = displayCount;
    }
}

/*
 * Resolves user-facing SDK text in code, picking the language from the game configuration rather
 * than from the device locale or resource qualifiers. `string` reads the language code from
 * `GameConfigManager` and returns a hard-coded literal for each known `R.string` ID. `drawable`
 * passes its ID through `drawableResource` and then loads it with `ContextCompat`. No state is
 * kept between calls, so a change to the configured language shows up on the next lookup.
 */
package com.evsavio.firstsdk.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.evsavio.firstsdk.R;
import com.evsavio.firstsdk.component.GameConfigManager;

/**
 * Static helpers only; every call reads `GameConfigManager`'s singleton again and caches nothing.
 */
public class Res {
    /**
     * Looks up the text for `resId` in the configured language and falls back to the empty string
     * whenever no branch matches. For example, with no game config the language becomes "eng", so
     * `R.string.retry` gives "Retry". With lang "VIE" the case-insensitive test picks the
     * Vietnamese branch and gives "Thử lại". With lang "fra", or with an ID that the chosen branch
     * never tests, control reaches the final `return ""`.
     */
    public static String string(Context context, int resId) {
        try {
            String lang;
            // `getGameConfig()` is called twice, once to test for null and once to read the
            // language. If `getLang()` returns null, every `equalsIgnoreCase` test below is false
            // and the method returns "".
            if (GameConfigManager.getInstance().getGameConfig() != null) {
                lang = GameConfigManager.getInstance().getGameConfig().getLang();
            } else {
                // Default used only when there is no config at all. A config that is present but
                // carries another code is not mapped to this default.
                lang = Constants.LANG_EN;
            }
            // Language codes are matched case-insensitively against a fixed set: "vie", "eng",
            // "zh_cn", "ind" and "mya". The first match wins, and at most one branch runs. Inside
            // a branch the IDs are compared one by one with `==` and the first equal ID returns.
            // Adding a string means adding a test to each branch that should handle it; a branch
            // without the test returns "" for that ID.
            if (Constants.LANG_VI.equalsIgnoreCase(lang)) {
                // The order of the ID tests within a branch does not affect the result, because
                // each resource ID is distinct and each test returns immediately.
                if (R.string.hello == resId) {
                    return "Xin chào";
                }
                if (R.string.reload == resId) {
                    return "Tải lại";
                }
                if (R.string.connection_lost == resId) {
                    return "Oops! Mất kết nối";
                }
                if (R.string.something_went_wrong == resId) {
                    return "Có lỗi xảy ra";
                }
                if (R.string.connection_error == resId) {
                    return "Lỗi kết nối";
                }
                if (R.string.unable_to_connect == resId) {
                    return "Không thể kết nối đến máy chủ";
                }
                if (R.string.dialog_tips_title == resId) {
                    return "Hãy theo hướng dẫn dưới đây để hiện nút";
                }
                if (R.string.dont_ask_again == resId) {
                    return "Không nhắc lại";
                }
                if (R.string.dismiss == resId) {
                    return "Ẩn";
                }
                if (R.string.remind_me == resId) {
                    return "Bỏ qua";
                }
                if (R.string.retry == resId) {
                    return "Thử lại";
                }
                if (R.string.exit == resId) {
                    return "Thoát";
                }
                if (R.string.please_wait == resId) {
                    return "Xin đợi";
                }
                if (R.string.logging_in == resId) {
                    return "Đang đăng nhập";
                }
                if (R.string.connecting_facebook == resId) {
                    return "Đang kết nối tài khoản Facebook";
                }
                if (R.string.connecting_google == resId) {
                    return "Đang kết nối tài khoản Google";
                }
                if (R.string.connecting_google_play == resId) {
                    return "Đang kết nối tài khoản Google Play";
                }
                if (R.string.connecting_server == resId) {
                    return "Đang kết nối";
                }
                if (R.string.copied == resId) {
                    return "Đã copy!";
                }
                if (R.string.complete_now == resId) {
                    return "Hoàn thiện ngay";
                }
                if (R.string.notice == resId) {
                    return "Thông báo";
                }
                if (R.string.bind_account == resId) {
                    return "Nối TK ngay";
                }
                if (R.string.draw_over_apps_title == resId) {
                    return "Chú ý";
                }
                if (R.string.draw_over_apps_message == resId) {
                    return "Bạn cần cung cấp quyền để game hoạt động tốt nhất";
                }
                if (R.string.open_with_browser == resId) {
                    return "Bạn sẽ được chuyển ra ngoài app. Đồng ý tiếp tục?";
                }
                if (R.string.yes == resId) {
                    return "Đồng ý";
                }
                if (R.string.no == resId) {
                    return "Không";
                }

            } else if (Constants.LANG_EN.equalsIgnoreCase(lang)) {
                // English branch, also reached when no game config exists. The same ID set as the
                // Vietnamese branch is handled here.
                if (R.string.hello == resId) {
                    return "Hello";
                }
                if (R.string.reload == resId) {
                    return "Reload";
                }
                if (R.string.connection_lost == resId) {
                    return "Oops! Connection lost";
                }
                if (R.string.something_went_wrong == resId) {
                    return "Oops! Something went wrong";
                }
                if (R.string.connection_error == resId) {
                    return "Connection error";
                }
                if (R.string.unable_to_connect == resId) {
                    return "Unable to connect to server";
                }
                if (R.string.dialog_tips_title == resId) {
                    return "You can show up the button as following";
                }
                if (R.string.dont_ask_again == resId) {
                    return "Don't ask again";
                }
                if (R.string.dismiss == resId) {
                    return "Dismiss";
                }
                if (R.string.remind_me == resId) {
                    return "Remind me";
                }
                if (R.string.retry == resId) {
                    return "Retry";
                }
                if (R.string.exit == resId) {
                    return "Exit";
                }
                if (R.string.please_wait == resId) {
                    return "Please wait";
                }
                if (R.string.logging_in == resId) {
                    return "Logging in";
                }
                if (R.string.connecting_facebook == resId) {
                    return "Connecting to your Facebook account";
                }
                if (R.string.connecting_google == resId) {
                    return "Connecting to your Google account";
                }
                if (R.string.connecting_google_play == resId) {
                    return "Connecting to your Google Play account";
                }
                if (R.string.connecting_server == resId) {
                    return "Connecting to server";
                }
                if (R.string.copied == resId) {
                    return "Copied!";
                }
                if (R.string.complete_now == resId) {
                    return "Complete now";
                }
                if (R.string.notice == resId) {
                    return "Notice";
                }
                if (R.string.bind_account == resId) {
                    return "Bind account";
                }
                if (R.string.draw_over_apps_title == resId) {
                    // `draw_over_apps_title` and `notice` map to the same English text here, but
                    // they stay separate IDs and other branches give them different values.
                    return "Notice";
                }
                if (R.string.draw_over_apps_message == resId) {
                    return "You have to grant Draw Over Apps permission for our game to perform full features";
                }
                if (R.string.open_with_browser == resId) {
                    return "You are leaving the app. Continue?";
                }
                if (R.string.yes == resId) {
                    return "Yes";
                }
                if (R.string.no == resId) {
                    return "No";
                }
            } else if (Constants.LANG_CN.equalsIgnoreCase(lang)) {
                // Simplified Chinese branch, selected by the exact code "zh_cn" in any letter
                // case. A code such as "zh-cn" with a hyphen would not match and would yield "".
                if (R.string.hello == resId) {
                    return "你好";
                }
                if (R.string.reload == resId) {
                    return "重新下载";
                }
                if (R.string.connection_lost == resId) {
                    return "链接断线";
                }
                if (R.string.something_went_wrong == resId) {
                    return "出错";
                }
                if (R.string.connection_error == resId) {
                    return "链接出错";
                }
                if (R.string.unable_to_connect == resId) {
                    return "无法链接服务器";
                }
                if (R.string.dialog_tips_title == resId) {
                    return "请按照下面的说明来显示按钮";
                }
                if (R.string.dont_ask_again == resId) {
                    return "不在提醒";
                }
                if (R.string.dismiss == resId) {
                    return "屏蔽";
                }
                if (R.string.remind_me == resId) {
                    return "跳过";
                }
                if (R.string.retry == resId) {
                    return "重试";
                }
                if (R.string.exit == resId) {
                    return "退出";
                }
                if (R.string.please_wait == resId) {
                    return "请稍等";
                }
                if (R.string.logging_in == resId) {
                    return "正在登陆";
                }
                if (R.string.connecting_facebook == resId) {
                    return "正在链接Facebook账号";
                }
                if (R.string.connecting_google == resId) {
                    return "正在链接Google账号";
                }
                if (R.string.connecting_google_play == resId) {
                    return "正在链接Google Play账号";
                }
                if (R.string.connecting_server == resId) {
                    return "正在链接";
                }
                if (R.string.copied == resId) {
                    return "已复制";
                }
                if (R.string.complete_now == resId) {
                    return "马上完善";
                }
                if (R.string.notice == resId) {
                    return "通知";
                }
                if (R.string.bind_account == resId) {
                    return "马上链接账号";
                }
                if (R.string.draw_over_apps_title == resId) {
                    return "备注";
                }
                if (R.string.draw_over_apps_message == resId) {
                    return "请提供权限，让游戏最好地运行";
                }
                if (R.string.open_with_browser == resId) {
                    return "您会转到外挂应用。同意继续？";
                }
                if (R.string.yes == resId) {
                    return "同意";
                }
                if (R.string.no == resId) {
                    return "取消";
                }
            } else if (Constants.LANG_ID.equalsIgnoreCase(lang)) {
                // Indonesian branch.
                if (R.string.hello == resId) {
                    return "Halo";
                }
                if (R.string.reload == resId) {
                    return "Memuat ulang";
                }
                if (R.string.connection_lost == resId) {
                    return "Oops! Koneksi terputus";
                }
                if (R.string.something_went_wrong == resId) {
                    return "Oops! Terjadi kesalahan";
                }
                if (R.string.connection_error == resId) {
                    return "Koneksi error";
                }
                if (R.string.unable_to_connect == resId) {
                    return "Tidak dapat terhubung ke server";
                }
                if (R.string.dialog_tips_title == resId) {
                    return "Tampilkan tombol";
                }
                if (R.string.dont_ask_again == resId) {
                    return "Jangan tanya lagi";
                }
                if (R.string.dismiss == resId) {
                    return "Abaikan";
                }
                if (R.string.remind_me == resId) {
                    return "Ingatkan";
                }
                if (R.string.retry == resId) {
                    return "Coba lagi";
                }
                if (R.string.exit == resId) {
                    return "Keluar";
                }
                if (R.string.please_wait == resId) {
                    return "Harap tunggu";
                }
                if (R.string.logging_in == resId) {
                    return "Masuk";
                }
                if (R.string.connecting_facebook == resId) {
                    return "Terhubung ke akun Facebook";
                }
                if (R.string.connecting_google == resId) {
                    return "Terhubung ke akun Google";
                }
                if (R.string.connecting_google_play == resId) {
                    return "Terhubung ke akun Google Play";
                }
                if (R.string.connecting_server == resId) {
                    return "Terhubung ke server";
                }
                if (R.string.copied == resId) {
                    return "Disalin!";
                }
                if (R.string.complete_now == resId) {
                    return "Selesai";
                }
                if (R.string.notice == resId) {
                    return "Pemberitahuan";
                }
                if (R.string.bind_account == resId) {
                    return "Ikat akun";
                }
                if (R.string.draw_over_apps_title == resId) {
                    // From `draw_over_apps_title` down to `no`, this branch returns the same
                    // English literals as the "eng" branch.
                    return "Notice";
                }
                if (R.string.draw_over_apps_message == resId) {
                    return "You have to grant Draw Over Apps permission for our game to perform full features";
                }
                if (R.string.open_with_browser == resId) {
                    return "You are leaving the app. Continue?";
                }
                if (R.string.yes == resId) {
                    return "Yes";
                }
                if (R.string.no == resId) {
                    return "No";
                }
            } else if (Constants.LANG_MY.equalsIgnoreCase(lang)) {
                // Myanmar branch. It is the only branch that handles `cancel`, `message_warning`
                // and `alert_image_validate`; every other language returns "" for those three IDs.
                if (R.string.hello == resId) {
                    return "မင်္ဂလာပါ";
                }
                if (R.string.reload == resId) {
                    return "ပြန်လည်ချိတ်ဆက်";
                }
                if (R.string.connection_lost == resId) {
                    return "ကွန်ယက်ချိတ်ဆက်မှုပြတ်တောက်";
                }
                if (R.string.something_went_wrong == resId) {
                    return "တစ်စုံတခု မှားယွင်း";
                }
                if (R.string.connection_error == resId) {
                    return "ကွန်ယက်ချိတ်ဆက်မှု error";
                }
                if (R.string.unable_to_connect == resId) {
                    return "ဆာဗာသို့ ချိတ်ဆက်၍မရပါ";
                }
                if (R.string.dialog_tips_title == resId) {
                    // The literal goes through `String.replace` before it is returned. Every
                    // occurrence of the first character sequence becomes the second, so the text
                    // that callers receive differs from the literal as written. The replacement is
                    // redone on each call.
                    return "အောက်ပါနည်းလမ်းအတိုင်း Control စနစ်အား ဖော်ကြည့့်နိုင်ပါသည်".replace("ည့့်", "ည့်");
                }
                if (R.string.dont_ask_again == resId) {
                    return "ထပ်မံ မပြရန်";
                }
                if (R.string.dismiss == resId) {
                    return "ဖျောက်ရန် ဤ နေရာသို့ရွှေ့ပါ";
                }
                if (R.string.remind_me == resId) {
                    return "သတိပေးချက်ရယူ";
                }
                if (R.string.retry == resId) {
                    return "ထပ်မံကြိုးစား";
                }
                if (R.string.exit == resId) {
                    return "ထွက်";
                }
                if (R.string.please_wait == resId) {
                    return "ခေတ္တ စောင့်ပါ";
                }
                if (R.string.logging_in == resId) {
                    return "Login ဝင်နေသည်";
                }
                if (R.string.connecting_facebook == resId) {
                    return "Facebook အကောင့် သို့ ချိတ်ဆက်နေပါသည်";
                }
                if (R.string.connecting_google == resId) {
                    return "Google အကောင့် သို့ချိတ်ဆက်နေပါသည်";
                }
                if (R.string.connecting_google_play == resId) {
                    return "Google Play အကောင့် သို့ ချိတ်ဆက်နေပါသည်";
                }
                if (R.string.connecting_server == resId) {
                    return "ဆာဗာသို့ ချိတ်ဆက်နေပါသည်";
                }
                if (R.string.copied == resId) {
                    return "ကူးယူပြီး!";
                }
                if (R.string.complete_now == resId) {
                    return "အောင်မြင်သည်";
                }
                if (R.string.notice == resId) {
                    return "မှတ်ချက်";
                }
                if (R.string.bind_account == resId) {
                    return "အကောင့် ချိတ်ဆက်ရန်";
                }
                if (R.string.draw_over_apps_title == resId) {
                    return "မှတ်ချက်";
                }
                if (R.string.draw_over_apps_message == resId) {
                    return "လုပ်ဆောင်ချက်များ အားလုံးအသုံးပြုနိုင်ရန်အတွက် Draw Over Apps ဖုန်း permission လိုအပ်ပါသည်";
                }
                // This ID returns English text even though the language is "mya".
                if (R.string.cancel == resId) {
                    return "Cancel";
                }
                if (R.string.message_warning == resId) {
                    return "အကောင်းဆုံး အတွေ့အကြုံရရှိရန်အတွက် ဖုန်း permission များလိုအပ်ပါသည်";
                }
                if (R.string.alert_image_validate == resId) {
                    // The digit in this message is part of the literal. Changing an image limit
                    // elsewhere will not update it.
                    return "ဓါတ်ပုံ 3 ပုံ အထိ ရွေးချယ်နိုင်ပါသည်";
                }
                if (R.string.open_with_browser == resId) {
                    return "app မှထွက်နေပါသည် . ဆက်လက်မည်လား?";
                }

                // As in the "ind" branch, `yes` and `no` return the English words here.
                if (R.string.yes == resId) {
                    return "Yes";
                }
                if (R.string.no == resId) {
                    return "No";
                }
            }
        } catch (Exception e) {
            // Any exception thrown while reading the config or comparing values is printed and
            // swallowed. The method then continues to the empty-string return instead of
            // propagating the error.
            e.printStackTrace();
        }
        // Single fallback for every unmatched case: an unknown language, an ID the chosen branch
        // does not test, a null language or a caught exception. Callers cannot tell these cases
        // apart from the returned value.
        return "";
    }

    /**
     * Maps a drawable ID before it is loaded by `drawable`. As written it always returns the
     * `resId` it was given, whatever the configured language, so callers receive their own ID
     * back.
     */
    public static int drawableResource(Context context, int resId) {
        String lang;
        // The default here is "mya", unlike "eng" in `string`. It stays in place only when no game
        // config exists.
        lang = Constants.LANG_MY;
        // A null language from the config is harmless at this point, because `equalsIgnoreCase`
        // with a null argument returns false rather than throwing.
        if (GameConfigManager.getInstance().getGameConfig() != null) {
            lang = GameConfigManager.getInstance().getGameConfig().getLang();
        }
        boolean isMyanmar = Constants.LANG_MY.equalsIgnoreCase(lang);

        // The result does not depend on `lang` or on the Myanmar check above it.
        return resId;
    }

    /**
     * Loads a drawable through `drawableResource`, so any mapping added there takes effect for
     * every caller of this method.
     */
    public static Drawable drawable(Context context, int resId) {
        // `ContextCompat.getDrawable` resolves the ID with the given context's resources and
        // theme. An ID that does not name a drawable makes the Android resource lookup throw, and
        // nothing here catches it, unlike in `string`.
        return ContextCompat.getDrawable(context, drawableResource(context, resId));
    }
}

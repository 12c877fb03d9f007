package com.alnenex.android.fictionwise;

public final class R {
    public static final class array {
        public static final int color_names=0x7f050001;
        public static final int color_values=0x7f050002;
        public static final int leading_dp_values=0x7f050006;
        public static final int margin_spacing_dp_values=0x7f050005;
        public static final int margin_spacing_settings=0x7f050004;
        public static final int orientation_settings=0x7f050007;
        public static final int storage_location_options=0x7f050000;
        public static final int text_selection_options=0x7f050003;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int solid_blue=0x7f060001;
        public static final int solid_green=0x7f060002;
        public static final int solid_red=0x7f060000;
        public static final int solid_yellow=0x7f060003;
    }
    public static final class drawable {
        public static final int black=0x7f02000c;
        public static final int blue=0x7f020009;
        public static final int bookmarked_page=0x7f020000;
        public static final int checkmark=0x7f020001;
        public static final int green=0x7f02000a;
        public static final int header_repeat_x=0x7f020002;
        public static final int ic_menu_rotate_flipped_horizontally=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int library_no_cover=0x7f020005;
        public static final int light_horizontal_progress=0x7f020006;
        public static final int logo=0x7f020007;
        public static final int red=0x7f020008;
        public static final int white=0x7f02000d;
        public static final int yellow=0x7f02000b;
    }
    public static final class id {
        public static final int aboutmenu=0x7f0a0054;
        public static final int acceptButton=0x7f0a001c;
        public static final int addBookmarkMenuItem=0x7f0a0063;
        public static final int addNote=0x7f0a005b;
        public static final int adjustScrollSpeed=0x7f0a0073;
        public static final int author=0x7f0a000e;
        public static final int autoDownload=0x7f0a0035;
        public static final int autoScrollGroup=0x7f0a0072;
        public static final int autoScrollMenuItem=0x7f0a0069;
        public static final int backgroundcolorlabel=0x7f0a0027;
        public static final int backgroundcolorselection=0x7f0a0028;
        public static final int beta=0x7f0a0001;
        public static final int body=0x7f0a0033;
        public static final int bookAuthorText=0x7f0a0014;
        public static final int bookTitleText=0x7f0a0013;
        public static final int book_list=0x7f0a0016;
        public static final int bookinfo=0x7f0a0051;
        public static final int bookmarksMenuItem=0x7f0a0065;
        public static final int cancelButton=0x7f0a000a;
        public static final int cancelSelection=0x7f0a006e;
        public static final int checkmarkImage=0x7f0a0012;
        public static final int copy=0x7f0a005c;
        public static final int cover_viewer=0x7f0a0056;
        public static final int createAccount=0x7f0a004a;
        public static final int currentAccountText=0x7f0a003c;
        public static final int declineButton=0x7f0a001d;
        public static final int deleteBookMark=0x7f0a0053;
        public static final int deleteBookMenuItem=0x7f0a006c;
        public static final int deleteNote=0x7f0a005f;
        public static final int deletemenu=0x7f0a0057;
        public static final int deregisterButton=0x7f0a003d;
        public static final int description=0x7f0a0010;
        public static final int deviceId=0x7f0a0002;
        public static final int disableAutoScroll=0x7f0a0074;
        public static final int email=0x7f0a0047;
        public static final int empty=0x7f0a0017;
        public static final int enterUrlEditText=0x7f0a001a;
        public static final int eula_view=0x7f0a001b;
        public static final int findMenuItem=0x7f0a0062;
        public static final int findNextMenuItem=0x7f0a006f;
        public static final int findPreviousMenuItem=0x7f0a0070;
        public static final int fontSettingsMenuItem=0x7f0a006a;
        public static final int fontpreview=0x7f0a002a;
        public static final int fontpreviewlabel=0x7f0a0029;
        public static final int fontsettingsButton=0x7f0a003e;
        public static final int fontsizelabel=0x7f0a0023;
        public static final int fontsizeselection=0x7f0a0024;
        public static final int footer=0x7f0a0030;
        public static final int googleSearch=0x7f0a0059;
        public static final int gotoNote=0x7f0a0060;
        public static final int gotoPageMenuItem=0x7f0a0066;
        public static final int header=0x7f0a002f;
        public static final int help=0x7f0a0055;
        public static final int highlight=0x7f0a005a;
        public static final int image=0x7f0a000c;
        public static final int imagebutton=0x7f0a0003;
        public static final int invertDisplayMenuItem=0x7f0a0068;
        public static final int isbn=0x7f0a000f;
        public static final int justification=0x7f0a0038;
        public static final int leadingSelection=0x7f0a003a;
        public static final int license_info=0x7f0a0050;
        public static final int license_view=0x7f0a002c;
        public static final int listView=0x7f0a0015;
        public static final int lookUp=0x7f0a0058;
        public static final int marginSelection=0x7f0a0039;
        public static final int matchCaseCheckbox=0x7f0a001f;
        public static final int noteContent=0x7f0a002e;
        public static final int noteQuote=0x7f0a002d;
        public static final int notes=0x7f0a0067;
        public static final int okButton=0x7f0a0009;
        public static final int orientationSelection=0x7f0a003b;
        public static final int pageNumberEdit=0x7f0a002b;
        public static final int pageTurnAnimations=0x7f0a0036;
        public static final int password=0x7f0a0048;
        public static final int passwordEdit=0x7f0a0008;
        public static final int passwordLabel=0x7f0a0007;
        public static final int preferencesMenuItem=0x7f0a006b;
        public static final int progress=0x7f0a0032;
        public static final int prompt=0x7f0a0004;
        public static final int purchaserEdit=0x7f0a004c;
        public static final int purchaserLabel=0x7f0a004b;
        public static final int readerLayout=0x7f0a003f;
        public static final int redownload_book=0x7f0a0052;
        public static final int removeBookmarkMenuItem=0x7f0a0071;
        public static final int save_image=0x7f0a005d;
        public static final int save_image_cancel_button=0x7f0a0046;
        public static final int save_image_filename=0x7f0a0044;
        public static final int save_image_label=0x7f0a0043;
        public static final int save_image_location=0x7f0a0042;
        public static final int save_image_location_label=0x7f0a0041;
        public static final int save_image_save_button=0x7f0a0045;
        public static final int save_image_title=0x7f0a0040;
        public static final int searchButton=0x7f0a0019;
        public static final int searchEdit=0x7f0a0018;
        public static final int seekBar=0x7f0a000b;
        public static final int selectText=0x7f0a0064;
        public static final int share_image=0x7f0a005e;
        public static final int signIn=0x7f0a0049;
        public static final int startAtCurrentPage=0x7f0a001e;
        public static final int startSelection=0x7f0a006d;
        public static final int status=0x7f0a0031;
        public static final int storageLocation=0x7f0a0034;
        public static final int tableofcontentsmenu=0x7f0a0061;
        public static final int textSelectionAction=0x7f0a0037;
        public static final int textcolorlabel=0x7f0a0025;
        public static final int textcolorselection=0x7f0a0026;
        public static final int thumbnailImage=0x7f0a0011;
        public static final int title=0x7f0a000d;
        public static final int typeface=0x7f0a0022;
        public static final int typefacelabel=0x7f0a0021;
        public static final int unlockCardLabel=0x7f0a004e;
        public static final int unlockEdit=0x7f0a004f;
        public static final int unlockLabel=0x7f0a004d;
        public static final int userNameEdit=0x7f0a0006;
        public static final int userNameLabel=0x7f0a0005;
        public static final int version=0x7f0a0000;
        public static final int wholeWordsCheckbox=0x7f0a0020;
    }
    public static final class layout {
        public static final int aboutactivity_common=0x7f030000;
        public static final int authenticate_activity=0x7f030001;
        public static final int authenticateactivity_common=0x7f030002;
        public static final int autoscrollspeeddialog_common=0x7f030003;
        public static final int bookinfoactivity_common=0x7f030004;
        public static final int booklistitemview_common=0x7f030005;
        public static final int bookmarks_activity_common=0x7f030006;
        public static final int bookshelfactivity_common=0x7f030007;
        public static final int dictionary_activity_common=0x7f030008;
        public static final int enter_url_dialog_common=0x7f030009;
        public static final int eula_activity=0x7f03000a;
        public static final int finddialog_common=0x7f03000b;
        public static final int fontactivity_common=0x7f03000c;
        public static final int gotopage_common=0x7f03000d;
        public static final int licensing_activity_common=0x7f03000e;
        public static final int note_activity_common=0x7f03000f;
        public static final int notes_activity_common=0x7f030010;
        public static final int onlinebookshelf_common=0x7f030011;
        public static final int preferences_common=0x7f030012;
        public static final int readerlayout_common=0x7f030013;
        public static final int save_image_activity_common=0x7f030014;
        public static final int sign_in_activity_common=0x7f030015;
        public static final int tableofcontentsactivity_common=0x7f030016;
        public static final int unlockactivity_common=0x7f030017;
    }
    public static final class menu {
        public static final int about_common=0x7f090000;
        public static final int bookinfo_common=0x7f090001;
        public static final int bookmark_context_common=0x7f090002;
        public static final int common_common=0x7f090003;
        public static final int cover_viewer_common=0x7f090004;
        public static final int deletebook_common=0x7f090005;
        public static final int ebook_content_context_common=0x7f090006;
        public static final int ebook_image_content_context_common=0x7f090007;
        public static final int note_context_common=0x7f090008;
        public static final int reader_options_common=0x7f090009;
    }
    public static final class raw {
        public static final int eula=0x7f040000;
        public static final int help=0x7f040001;
        public static final int w3clicense=0x7f040002;
    }
    public static final class string {
        public static final int activity_find_title=0x7f070007;
        public static final int activity_gotopage_title=0x7f070008;
        public static final int app_name=0x7f070003;
        public static final int download_recent_text=0x7f070002;
        public static final int local_bookshelf_title=0x7f070000;
        public static final int online_bookshelf_title=0x7f070001;
        public static final int storage_location=0x7f070004;
        public static final int storage_location_main_memory=0x7f070005;
        public static final int storage_location_sd_card=0x7f070006;
    }
    public static final class style {
        public static final int BookListItemView=0x7f080003;
        public static final int BookListView=0x7f080002;
        public static final int BookListView_common=0x7f080007;
        public static final int Button=0x7f080000;
        public static final int Button_common=0x7f080009;
        public static final int EditText=0x7f080001;
        public static final int EditText_common=0x7f080011;
        public static final int MyHorizontalProgressBar=0x7f080013;
        public static final int Spinner=0x7f08000c;
        public static final int StatusTextView=0x7f080012;
        public static final int TextView=0x7f080010;
        public static final int TextView_SignInActivity=0x7f080006;
        public static final int TextView_Title=0x7f080005;
        public static final int TextView_h4_gold=0x7f080004;
        public static final int TitleText=0x7f08000a;
        public static final int ToggleButton=0x7f08000b;
        public static final int eReader=0x7f080008;
        public static final int h2=0x7f08000d;
        public static final int h2_bold=0x7f08000e;
        public static final int h4=0x7f08000f;
        public static final int spacer=0x7f080014;
    }
}

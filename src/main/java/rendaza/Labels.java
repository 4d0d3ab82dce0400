/*
 * Vietnamese user-interface text shared by the menus and actions, grouped by feature. Callers pick
 * entries by fixed index, so reordering or inserting an entry silently changes what other code
 * shows. Entries that begin or end with a space are fragments that read as parts of a longer
 * message, and "\n" breaks a message onto a new line.
 */
package rendaza;

public final class Labels {
    /**
     * Row 0 holds the farm menu labels read by CommandMenu and BuildMainMenu at indexes 0 to 5;
     * row 1 index 0 labels BuildMainMenu's level-25 entry.
     */
    public static final String farmMenu[][] = {
        {"Chăm sóc cây trồng", "Chăm sóc vật nuôi", "Chăm sóc tất cả", "Chức năng khác", "Đăng xuất", "Thông tin"},
        {"Cửa hàng", "Nhà kho", "Nhà bếp", "Cây khế"}};
    /**
     * Row 0 indexes 0 to 2 label the utility, auto-chat and updater entries of the main menu.
     */
    public static final String utilityMenu[][] = {
        {"Tiện ích", "Auto chat", "Auto kiss", "Auto Click", " săn thỏ"},
        {"Sao chép", "Xem giờ", "Thức ăn"}
    };
    /**
     * Row 0 holds in-progress messages and row 1 the matching done messages, so index n in one row
     * pairs with index n in the other; row 1 adds an error message and a harvest prompt.
     */
    public static final String farmActionMessages[][] = {
        {"Đang tưới nước...", "Đang làm đất...", "Đang gieo hạt ", "Đang diệt sâu cỏ...",
         "Đang thu hoạch...", "Đang bón phân ", "Đang chăm sóc tất cả..."},
        {"Đã tưới nước xong!", "Đã làm đất xong!", "Đã gieo hạt xong!", "Đã diệt sâu cỏ xong!",
         "Đã thu hoạch xong!\nGieo hạt luôn?", "Đã bón phân xong!", "Đã chăm sóc xong!", "Có lỗi xảy ra!", "Có cây trồng được thu hoạch\nGieo hạt luôn không?"}};
    public static final String[] warehouseMessages = {
        "Kho đã hết giống!\nVào cửa hàng mua thêm?",
        "Hết giống rồi!\nMua thêm giống ",
        "Hết thuốc trừ sâu rồi!\nBạn có muốn mua thêm?",
        "Hết thuốc diệt cỏ rồi!\nBạn có muốn mua thêm?",
        "Kho đã hết phân bón\nBạn có muốn mua thêm?"
    };
    /**
     * Status messages for when there is nothing to treat or harvest, plus a harvest-now prompt.
     */
    public static final String[] plantMessages = {
        "Cây không có sâu cỏ!", "Tất cả cây đều khỏe!",
        "Cây đã đến giờ thu hoạch!\nThu hoạch ngay không?",
        "Không có gì để thu hoạch!",
        "Không có việc để làm!"
    };
    /**
     * Row 0 holds short per-animal statuses and row 1 the progress and result messages for
     * feeding.
     */
    public static final String[][] feedMessages = {
        {"Không đói", "No bụng", "Hết thức ăn", "Chưa hỗ trợ"},
        {"Đang cho ăn...", "Đã cho ăn xong!", "Không cho ăn\nTất cả đều không đói", "Thức ăn không đủ!\nBạn có muốn mua thêm?"}
    };
    /**
     * Row 0 covers healing and tonic progress and results; row 1 gives per-medicine outcomes and
     * the out-of-stock prompts.
     */
    public static final String[][] medicineMessages = {
        {"Đang chữa bệnh...", "Đã chữa bệnh xong!", "Không con nào bị bệnh\nTất cả đều khỏe", "Đang dùng thuốc bổ ", "Đã dùng thuốc bổ xong!", "Tất cả đều khỏe\nKhông cần thuốc bổ"},
        {"Khỏi tiêu chảy", "Hết thuốc tiêu chảy", "Khỏi cúm", "Hết thuốc cúm", "Đã bơm thuốc", "Hết thuốc bổ!\nBạn có muốn mua thêm?", "Không đủ thuốc!\nBạn có muốn mua thêm?"}
    };
    /**
     * Index 1 and index 2 bracket a count, giving a sold message followed by a prompt to visit the
     * shop.
     */
    public static final String[] sellMessages = {
        "Đang bán chờ xíu...", "Đã bán ", " con!\nVào cửa hàng mua thêm?", "Em còn nhỏ",
        "Dùng thuốc bổ đã", "Bye bye T.T", "Không có gì để bán!"
    };
    /**
     * Shared dialog button captions: agree, OK, yes, no, cancel, then on and off at indexes 5 and
     * 6.
     */
    public static final String dialogButtons[] = {"Đồng ý", "OK", "Có",
        "Không", "Hủy", "Bật", "Tắt"};
    /**
     * In each of the icon arrays, row 0 names image files and row 1 holds the caption for the same
     * index.
     */
    public static final String[][] farmActionIcons = {
        {"sauco.png", "bonphan.png", "thuhoach.png", "gieohat.png", "tuoinuoc.png"}, {"Diệt sâu cỏ", "Bón phân",
         "Thu hoạch", "Gieo hạt", "Tưới nước", "Làm đất"}};
    public static final String[][] feedIcons = {{"choan.png", "chuabenh.png", "thuocbo.png", "ban.png"},
    {"Cho ăn", "Chữa bệnh", "Thuốc bổ", "Bán"}};
    public static final String[][] shopIcons = {{"ga.png", "vit.png", "ca.png", "heo.png", "coin.png"},
    {"Bán gà", "Bán vịt", "Bán cá", "Bán heo", "Bán tất cả"}};
    public static final String harvestedMessage = "Thu hoạc khế ";
    public static final String unknownCommand = "Unknow Command ";
    /**
     * Indexes 0 to 3 are the menu labels for turning auto-reply and auto-help on or off; 4 to 7
     * are the started and stopped messages shown by the toggles; 8 to 11 bracket correct-answer
     * counts.
     */
    public static final String autoMessages[] = {
        "Bật auto trả lời", "Tắt auto trả lời", "Bật auto giúp đỡ", "Tắt auto giúp đỡ",
        "Auto trả lời đã khởi động", "Auto trả lời đã dừng lại", "Auto giúp đỡ đã khởi động", "Auto giúp đỡ đã dừng lại",
        "Bạn đã trả lời đúng được ", " câu hỏi tiếng Anh !", "Bạn đã trả lời đúng được ", " câu hỏi tiếng Việt !"
    };
    public static final String teacherZone = "Khu cô giáo";
    public static final String visitAuthorPrompt = "Ghé thăm trang web của tác giả?";
    public static final String menuTitle = "ABC Menu";
    /**
     * Row 0 index 0 doubles as the storage key for the chat text; index 4 is the help text, 5 the
     * sample text, and 8 the interval prompt; row 1 covers auto kiss.
     */
    public static final String[][] autoChatMenu = {{"AutoChat", "Cài đặt AutoChat", "Đặt nội dung", "Hướng dẫn",
        "Mỗi tin nhắn kết thúc bằng /n\nVí dụ: hihi/nhaha/n/nhehe\nThời gian nghỉ tính bằng giây",
        "nhihi/nhaha/n/nhehe",
        "Đã khởi động AutoChat", "AutoChat đã dừng lại", "Thời gian nghỉ",
        "Lưu cài đặt thành công!", "Bộ gõ máy", "Bộ gõ game"},
    {"Cài đặt Auto Kiss", "Đã khởi động Auto Kiss", "Auto Kiss đã dừng lại"}};
    /**
     * Index 4 labels the main-menu entry that stops the keep-alive task; the others are fish-mode
     * status messages.
     */
    public static final String autoFishMessages[] = {
        " con",
        "ModPortal.example: Auto câu cá đã kích hoạt!",
        "ModPortal.example: Auto câu cá chưa được kích hoạt. Bạn cần ra khu sinh thái đứng vài giây để kích hoạt Auto!",
        "ModPortal.example: Auto câu cá đã tắt.\nRa khu sinh thái để kích hoạt lại!",
        "Tắt AutoFish"
    };
    /**
     * Action names, progress fragments and short button labels for jewel trading, followed by the
     * start and stop prompts.
     */
    public static final String autoJewelMessages[] = {
        "Auto Jewel", "bán Kim Cương Xanh!", "bán Ngọc Huyền Bí!",
        "mua Kim Cương Xanh bằng xu!", "mua Ngọc Huyền Bí bằng xu!",
        "mua Kim Cương Xanh bằng lượng!",
        "mua Ngọc Huyền Bí bằng lượng!",
        "ghép Kim Cương Hi Vọng!",
        "ghép Kim Cương Tím!",
        "đổi Ngọc Huyền Bí bằng điểm chuyên cần!",
        "Có lỗi xảy ra!",
        "Dừng",
        "Đang auto ",
        "\nBạn có muốn dừng lại không?",
        "Bán K.C.X", "Bán N.H.B", "Mua K.C.X (Xu)", "Mua N.H.B (Xu)", "Mua K.C.X (Lượng)", "Mua N.H.B (Lượng)", "Ghép K.C.H.V", "Ghép K.C.T", "Đổi N.H.B", "Bắt đầu ",
        "\nNếu bạn ra khỏi Khu Mua Sắm auto sẽ tự động dừng lại!", "Đã nạp menu Auto Jewel\nVào menu Q để sử dụng!"
    };
    public static final String autoMenuLabels[] = {
        "Tắt Auto", "Bật Auto", "RS bộ đếm", "KCX: +", "NHB: +", "Rương đồ đã đầy!", "Combo x"
    };
}

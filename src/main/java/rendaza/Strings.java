/*
 * Keeps every user-facing text as a public static field, so any class reads a text directly, such
 * as Strings.ok, without holding an instance. Constructing a Strings object assigns all of the
 * scalar, array and two-dimensional text fields in one pass, so whichever constructor ran last
 * decides the texts, and a subclass constructor, which runs this one first, can replace any
 * subset. The tutorial step tables are not stored but built anew by methods on each call.
 * getBasePath and the final folder and suffix arrays choose assets from CanvasAvatar.scaleFactor
 * and never change.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

/**
 * The text table. Every text is a static field that the constructor fills, so constructing a table
 * switches the whole game to its language: this class holds the default (Vietnamese) texts and
 * GameTexts overwrites them in English. Texts that GameTexts does not set keep the default ones.
 * The pack prefixes, folder arrays and suffix arrays do not depend on the language.
 */
public class Strings
{
    /**
     * Every field here is null until a Strings constructor has run; a read before that yields
     * null, and concatenating it into a message produces the word null instead of a text. Some
     * fields hold the same text under separate names, such as ok and okButton, passwordLabel and
     * passwordLabel2, or done, doneAgain and finishCooking, so one can be changed per language
     * without affecting the others that share its wording.
     */
    public static String pleaseWait, menu, close, ok, update, autoFindBoard, ready, notReady, start, yes, no, message,
        changeBet, setPlayerCount, setPassword, exitBoard, kick, continueText, exit, addFriend, okButton, fire, skip,
        coin, gold, bet, kickedMessage, setPasswordSuccess, enemyExitWin, forceFinish, sendMessage, connecting,
        loggingIn, select, confirmExit, confirmSkip, mustFireSpades, notSameOrSmaller, dollar, firstTurn, goad,
        passwordLabel, connectFailed, buy, friend, options, eat, get, downPhom, fireOneCard, noCardSelected,
        breakPhomWarning, waitTurn, wrongPhom, tooManyCards, notPhom, viewInfo, goToBoard, moneyLabel, passwordLabel2,
        join, exitLower, farm, effect, main, dialLucky, numberLabel, priceLabel, nameLabel, pant, cloth, hair, eye,
        confirmBuy, chooseMoneyKind, httpPrefix, usernamePlaceholder, mainAccount, incomeLabel, getFarmData, getData,
        warehouse, disconnect, win, lose, draw, giveUp, enemyNotReady, exitCaps, done, areaFull, areaPrefix,
        cardMissing, upTwoCards, chat, joining, watering, landing, empty, sell, breakPlantsWarning, diarrhea, flu,
        hungry, tired, milk, egg, cannotEnterFarm, confirmBuyProducts, hours, seeds, animals, item, cannotEnterOtherFarm,
        seedStore, arrestedWhileHound, foodEmpty, productSellMoney, next, login, remember, register, forgotPassword,
        accountName, support, clearCache, already, usePhoneNumberHint, usingPhoneNumberQuestion, remove, viewRules,
        mustAcceptTerms, accountColon, password, rememberPassword, messages, sendGift, beat, kiss, privateMessage,
        trade, givingFlowersTo, with, refused, index, haveLabel, doneAgain, createCharacter, createCharacterFailed,
        cancel, canHarvestNow, container, confirmDelete, move, durability, use, loseIfQuit, informations,
        changePassword, finish, toss, bitten, missed, fishBittenCount, achievement, reEnter, confirmUpgradeCoffer,
        confirmLeaveToJoin, day, thief, food, luckyDraw, confirmDial, forever, confirmBuyWithPrice, set,
        decorateHouse, buyFurniture, floorWallpaper, moveSell, rotate, confirmSell, cannotPlaceHere, itemHere,
        wallItemHint, noFriendArea, goHome, visitFriendHouse, forLabel, donation, emptyString, upgradeStore,
        cityUnavailable, invitedBy, confirmWant, basket, connectionFailed, kickedOut, restartForLanguage, dial,
        enterReferralCode, back, wearing, requiredLevel, gift, confirmStop, returnMap, cooking, confirmCancelCooking,
        notEnough, salePrice, materials, finishCooking, quickCooking, timeLabel, quickUpgrade, updateLabel, harvest;

    /**
     * Each array is replaced by a new one on every construction rather than edited in place, so
     * code that kept a reference to an earlier array keeps showing that array's texts after the
     * language changes.
     */
    public static String[] boardNames, boardNamesAlt, boardNamesShort, playerCounts, levelLabels, poses, feelings, roomTypes,
        zoneNames, friendLevels, rechargeOptions, accountTransfer, genders, bombKinds, passwordPrompts, nameErrors,
        serialErrors, inventoryOptions, cardNames;

    /**
     * The outer arrays hold rows and the inner arrays the parts of each row; they are rebuilt on
     * construction like the one-dimensional arrays, so a stored inner array also keeps its old
     * texts.
     */
    public static String[][] settingOptions, passwordFields, serialFields;

    // Texts that only the default table has; GameTexts leaves them as they are.
    public static String cityMenu, confirmMessage, confirmUseText, costLabel, defaultCommand, defaultLabel,
        defaultText, dialogMessage, editMenuLabel, emptyNameBubble, energyLabel, featureLockedText, infoPrefix,
        itemLabel, labelBackToGame, labelHome, labelInfo, labelItems, labelMove, labelOpenBag, labelOpenExit,
        labelOpenSettings, labelOpenShop, labelPeople, labelSettings, labelShowA, labelShowB, listMenuLabel,
        messageResetConfirm, optionLabel, promptName, sentNoticeMiddle, sentNoticePrefix, titleMine, titleOther;

    /**
     * Tab titles of MessageScreen, one per mode. MessageScreen writes the opened conversation's
     * speaker into the entry of mode 2.
     */
    public static String[] cachedNames = {
        "Tr\u00F2 chuy\u1EC7n", "Tin nh\u1EAFn", ""
    };

    /**
     * PacketHandler2 copies defaultTab into activeTab for client types 1 and 2; nothing in the
     * tree reads either value.
     */
    public static String activeTab, defaultTab;

    /** Asset folders under assets/, indexed by scaleFactor - 1. */
    public static final String[] imageFolders = {
        "nm", "hd"
    };

    /**
     * Suffixes of the pack resources (main_nm, main_hd, ...), indexed by scaleFactor; index 0 is
     * never used.
     */
    public static final String[] packSuffixes = {
        "", "_nm", "_hd"
    };

    /**
     * Java runs this body before the body of any subclass constructor, so values a subclass
     * assigns afterwards win over these. Each construction resets every field listed below,
     * including ones an earlier language table had set, so constructing a plain Strings after a
     * translated table returns all of these texts to the defaults.
     */
    public Strings()
    {
        // Each assignment stores a literal and reads no other field, so the order of these lines
        // has no effect on the result.
        pleaseWait = "Vui l\u00F2ng ch\u1EDD";
        menu = "Menu";
        close = "\u0110\u00F3ng";
        ok = "OK";
        update = "C\u1EADp nh\u1EADt";
        autoFindBoard = "T\u1EF1 t\u00ECm b\u00E0n";
        // Six entries. Entries 2 to 5 also appear in boardNamesAlt, 2 and 3 at the same index but
        // 4 and 5 at indexes 0 and 1, so an index chosen for one of these arrays must not be used
        // to look up the other.
        boardNames = (new String[] {
            "Ti\u1EBFn L\u00EAn", "Ph\u1ECFm", "C\u1EDD caro", "C\u1EDD t\u01B0\u1EDBng", "Diamond", "B\u1EA7u cua"
        });
        // Five entries; only the last one appears in none of the other board name arrays.
        boardNamesAlt = (new String[] {
            "Diamond", "B\u1EA7u cua", "C\u1EDD caro", "C\u1EDD t\u01B0\u1EDBng", "Ongame"
        });
        // Four entries, identical to the first four of cardNames; the last one is capitalised
        // differently from boardNames[5], so the two are not equal as strings.
        boardNamesShort = (new String[] {
            "Ti\u1EBFn L\u00EAn", "Ph\u1ECFm", "Diamond", "B\u1EA7u Cua"
        });
        ready = "S\u1EB5n s\u00E0ng";
        notReady = "Ch\u01B0a s\u1EB5n s\u00E0ng";
        start = "B\u1EAFt \u0111\u1EA7u";
        yes = "C\u00F3";
        no = "Kh\u00F4ng";
        message = "Tin nh\u1EAFn";
        // The value begins with a space, which is part of the text wherever it is shown or joined.
        changeBet = " \u0110\u1ED5i ti\u1EC1n c\u01B0\u1EE3c";
        setPlayerCount = "\u0110\u1EB7t s\u1ED1 ng\u01B0\u1EDDi ch\u01A1i";
        setPassword = "\u0110\u1EB7t m\u1EADt kh\u1EA9u";
        exitBoard = "R\u1EDDi b\u00E0n";
        kick = "\u0110u\u1ED5i";
        continueText = "Ti\u1EBFp t\u1EE5c";
        exit = "Tho\u00E1t";
        addFriend = "K\u1EBFt b\u1EA1n";
        okButton = "OK";
        fire = "\u0110\u00E1nh";
        skip = "B\u1ECF l\u01B0\u1EE3t";
        coin = "Xu";
        gold = "L\u01B0\u1EE3ng";
        // Three entries for two, three and four players in that order, so index i stands for i + 2
        // players; ServerRequestSender.sendLevel takes the same range of 2 to 4.
        playerCounts = (new String[] {
            "2 ng\u01B0\u1EDDi", "3 ng\u01B0\u1EDDi", "4 ng\u01B0\u1EDDi"
        });
        bet = "Ti\u1EC1n c\u01B0\u1EE3c";
        kickedMessage = "B\u1EA1n b\u1ECB \u0111u\u1ED5i.";
        setPasswordSuccess = "\u0110\u1EB7t m\u1EADt kh\u1EA9u th\u00E0nh c\u00F4ng.";
        enemyExitWin = "\u0110\u1ED1i th\u1EE7 tho\u00E1t. B\u1EA1n th\u1EAFng";
        forceFinish = "K\u1EBFt th\u00FAc ngay";
        sendMessage = "G\u1EEDi tin nh\u1EAFn";
        connecting = "\u0110ang k\u1EBFt n\u1ED1i";
        loggingIn = "\u0110ang \u0111\u0103ng nh\u1EADp";
        select = "Ch\u1ECDn";
        confirmExit = "B\u1EA1n c\u00F3 mu\u1ED1n tho\u00E1t kh\u00F4ng?";
        confirmSkip = "B\u1EA1n c\u00F3 mu\u1ED1n b\u1ECF l\u01B0\u1EE3t kh\u00F4ng?";
        mustFireSpades = "B\u1EA1n ph\u1EA3i \u0111\u00E1nh ba b\u00EDch tr\u01B0\u1EDBc.";
        notSameOrSmaller = "B\u00E0i kh\u00F4ng c\u00F9ng lo\u1EA1i ho\u1EB7c nh\u1ECF h\u01A1n b\u00E0i tr\u00EAn b\u00E0n.";
        dollar = "$";
        firstTurn = "\u0110\u00E1nh tr\u01B0\u1EDBc.";
        // The trailing space belongs to the value, so text appended directly after it comes out
        // already separated.
        goad = "V\u00E1n ";
        // Four entries; entries 0, 1 and 3 end with a colon and a space, while entry 2 ends with
        // neither, so a value appended to entry 2 needs its own separator.
        levelLabels = (new String[] {
            "C\u1EA5p ch\u00EDnh: ", "C\u1EA5p n\u00F4ng tr\u1EA1i: ", "C\u1EA5p", "C\u1EA5p c\u00E2u c\u00E1: "
        });
        // Same text as passwordLabel2; both are kept as separate fields, so each can be changed
        // alone.
        passwordLabel = "M\u1EADt kh\u1EA9u:";
        connectFailed = "K\u1EBFt n\u1ED1i th\u1EA5t b\u1EA1i. Ki\u1EC3m tra k\u1EBFt n\u1ED1i, ch\u1ECDn th\u00E0nh ph\u1ED1 kh\u00E1c ho\u1EB7c c\u1EADp nh\u1EADt danh s\u00E1ch th\u00E0nh ph\u1ED1";
        buy = "Mua";
        friend = "B\u1EA1n b\u00E8";
        options = "T\u00F9y ch\u1ECDn";
        eat = "\u0102n";
        get = "B\u1ED1c";
        downPhom = "H\u1EA1 ph\u1ECFm";
        fireOneCard = "B\u1EA1n ch\u1EC9 \u0111\u01B0\u1EE3c \u0111\u00E1nh m\u1ED9t l\u00E1.";
        noCardSelected = "B\u1EA1n ch\u01B0a ch\u1ECDn b\u00E0i.";
        breakPhomWarning = "N\u1EBFu \u0111\u00E1nh l\u00E1 n\u00E0y, b\u1EA1n s\u1EBD ph\u00E1 ph\u1ECFm";
        waitTurn = "Ch\u01B0a \u0111\u1EBFn l\u01B0\u1EE3t b\u1EA1n.";
        wrongPhom = "Ph\u1ECFm sai.";
        tooManyCards = "B\u1EA1n ch\u1ECDn qu\u00E1 nhi\u1EC1u l\u00E1.";
        notPhom = "Kh\u00F4ng ph\u1EA3i ph\u1ECFm.";
        viewInfo = "Xem th\u00F4ng tin";
        goToBoard = "V\u00E0o b\u00E0n..";
        moneyLabel = "Ti\u1EC1n: ";
        passwordLabel2 = "M\u1EADt kh\u1EA9u:";
        join = "v\u00E0o";
        exitLower = "tho\u00E1t";
        // farm, effect, main and dialLucky are lowercase ASCII identifiers rather than display
        // texts; main matches the prefix of the pack names main_nm and main_hd listed at
        // packSuffixes, so translating these would change names formed from them.
        farm = "farm";
        effect = "effect";
        main = "main";
        dialLucky = "diallucky";
        // numberLabel, priceLabel and nameLabel end with a colon and a space, and pant, cloth,
        // hair and eye with a space, so a value or name shown right after them starts separated.
        numberLabel = "S\u1ED1 l\u01B0\u1EE3ng: ";
        priceLabel = "Gi\u00E1: ";
        nameLabel = "T\u00EAn: ";
        pant = "Qu\u1EA7n ";
        cloth = "\u00C1o ";
        hair = "T\u00F3c ";
        eye = "M\u1EAFt ";
        confirmBuy = "B\u1EA1n c\u00F3 mu\u1ED1n mua kh\u00F4ng?";
        poses = (new String[] {
            "N\u1EB1m", "Nh\u1EA3y", "Ng\u1ED3i", "Qu\u1EF3"
        });
        feelings = (new String[] {
            "Vui", "Bu\u1ED3n", "Gi\u1EADn", "Y\u00EAu"
        });
        chooseMoneyKind = "B\u1EA1n mu\u1ED1n mua b\u1EB1ng lo\u1EA1i ti\u1EC1n n\u00E0o?";
        // The value holds the scheme and both slashes, so a host appended to it needs no further
        // separator.
        httpPrefix = "http://";
        usernamePlaceholder = "@username";
        mainAccount = "T\u00E0i kho\u1EA3n ch\u00EDnh";
        incomeLabel = "Thu nh\u1EADp: ";
        getFarmData = "\u0110ang l\u1EA5y d\u1EEF li\u1EC7u n\u00F4ng tr\u1EA1i...";
        getData = "\u0110ang l\u1EA5y d\u1EEF li\u1EC7u..";
        warehouse = "Nh\u00E0 kho";
        // Three entries; an index of 3 or more is out of range.
        roomTypes = (new String[] {
            "Ph\u00F2ng s\u01A1 c\u1EA5p", "Ph\u00F2ng trung c\u1EA5p", "Ph\u00F2ng cao c\u1EA5p"
        });
        disconnect = "M\u1EA5t k\u1EBFt n\u1ED1i";
        win = "Th\u1EAFng";
        lose = "Thua";
        draw = "H\u00F2a";
        giveUp = "\u0110\u1EA7u h\u00E0ng";
        enemyNotReady = "\u0110\u1ED1i th\u1EE7 ch\u01B0a s\u1EB5n s\u00E0ng";
        exitCaps = "Tho\u00E1t";
        // Five rows of three entries each. Row 2 has empty strings in its first two slots, so
        // wherever those slots are shown for that row nothing appears, while its third slot holds
        // text like the other rows.
        settingOptions = (new String[][] {
            new String[] {
                "Hi\u1EC7n", "\u1EA8n", "T\u00EAn"
            }, new String[] {
                "Hi\u1EC7n", "\u1EA8n", "Ch\u1EC9 \u0111\u01B0\u1EDDng"
            }, new String[] {
                "", "", "\u00C2m thanh"
            }, new String[] {
                "GPRS", "Wifi", "K\u1EBFt n\u1ED1i"
            }, new String[] {
                "T.Vi\u1EC7t", "English", "Ng\u00F4n ng\u1EEF"
            }
        });
        done = "Xong";
        areaFull = "Khu v\u1EF1c \u0111\u00E3 \u0111\u1EA7y.";
        areaPrefix = "Khu ";
        cardMissing = "B\u00E0i c\u1EE7a b\u1EA1n b\u1ECB thi\u1EBFu.";
        upTwoCards = "H\u00E3y n\u00E2ng hai l\u00E1.";
        chat = "Tr\u00F2 chuy\u1EC7n";
        // Eight entries; an index of 8 or more is out of range.
        zoneNames = (new String[] {
            "Khu nh\u00E0 \u1EDF", "Khu sinh th\u00E1i", "S\u00E2n bay", "Khu trung t\u00E2m", "C\u00F4ng vi\u00EAn", "Khu VIP", "Khu ngo\u1EA1i \u00F4", "N\u00F4ng tr\u1EA1i"
        });
        joining = "\u0110ang v\u00E0o ";
        watering = "T\u01B0\u1EDBi n\u01B0\u1EDBc";
        landing = "Cu\u1ED1c \u0111\u1EA5t";
        // The value ends with a space, like areaPrefix above, so a number or name appended to it
        // follows separated.
        empty = "Tr\u1ED1ng ";
        sell = "B\u00E1n";
        breakPlantsWarning = "\u1EDE \u0111\u00E2y c\u00F3 c\u00E2y, b\u1EA1n c\u00F3 mu\u1ED1n ph\u00E1 b\u1ECF kh\u00F4ng ?";
        diarrhea = "Ti\u00EAu ch\u1EA3y";
        flu = "C\u00FAm";
        hungry = "\u0110\u00F3i";
        tired = "M\u1EC7t";
        milk = "S\u1EEFa";
        egg = "Tr\u1EE9ng";
        cannotEnterFarm = "Kh\u00F4ng th\u1EC3 v\u00E0o n\u00F4ng tr\u1EA1i.";
        confirmBuyProducts = "B\u1EA1n c\u00F3 mu\u1ED1n mua s\u1EA3n ph\u1EA9m kh\u00F4ng ?";
        hours = "Gi\u1EDD";
        seeds = "H\u1EA1t gi\u1ED1ng";
        animals = "V\u1EADt nu\u00F4i";
        item = "V\u1EADt ph\u1EA9m";
        cannotEnterOtherFarm = "Kh\u00F4ng th\u1EC3 v\u00E0o n\u00F4ng tr\u1EA1i c\u1EE7a ng\u01B0\u1EDDi kh\u00E1c.";
        seedStore = "C\u1EEDa h\u00E0ng h\u1EA1t gi\u1ED1ng";
        arrestedWhileHound = "B\u1EA1n \u0111\u00E3 b\u1ECB b\u1EAFt khi \u0111ang \u0111i tr\u1ED9m.";
        foodEmpty = "H\u1EBFt th\u1EE9c \u0103n.";
        productSellMoney = "Ti\u1EC1n b\u00E1n s\u1EA3n ph\u1EA9m: ";
        next = "Ti\u1EBFp";
        login = "\u0110\u0103ng nh\u1EADp";
        remember = "Ghi nh\u1EDB";
        register = "\u0110\u0103ng k\u00FD";
        forgotPassword = "Qu\u00EAn m\u1EADt kh\u1EA9u";
        accountName = "T\u00EAn t\u00E0i kho\u1EA3n";
        support = "H\u1ED7 tr\u1EE3";
        clearCache = "X\u00F3a b\u1ED9 nh\u1EDB \u0111\u1EC7m";
        already = "\u0110\u00E3 c\u00F3";
        usePhoneNumberHint = "B\u1EA1n ph\u1EA3i d\u00F9ng s\u1ED1 \u0111i\u1EC7n tho\u1EA1i \u0111\u00E3 \u0111\u0103ng k\u00FD \u0111\u1EC3 l\u1EA5y m\u1EADt kh\u1EA9u.";
        usingPhoneNumberQuestion = "B\u1EA1n c\u00F3 \u0111ang d\u00F9ng s\u1ED1 \u0111i\u1EC7n tho\u1EA1i \u0111\u00E3 \u0111\u0103ng k\u00FD kh\u00F4ng?";
        remove = "B\u1ECF ra";
        viewRules = "Xem \u0111i\u1EC1u kho\u1EA3n";
        mustAcceptTerms = "B\u1EA1n ph\u1EA3i \u0111\u1ED3ng \u00FD v\u1EDBi \u0111i\u1EC1u kho\u1EA3n tr\u01B0\u1EDBc khi ti\u1EBFp t\u1EE5c.";
        accountColon = "T\u00E0i kho\u1EA3n:";
        password = "M\u1EADt kh\u1EA9u";
        rememberPassword = "Nh\u1EDB m\u1EADt kh\u1EA9u";
        messages = "Tin nh\u1EAFn";
        sendGift = "T\u1EB7ng qu\u00E0";
        beat = "\u0110\u00E1nh";
        kiss = "H\u00F4n";
        privateMessage = "Nh\u1EAFn tin ri\u00EAng";
        trade = "Trao \u0111\u1ED5i";
        // givingFlowersTo and with both end with a space, so a player name appended after either
        // comes out separated.
        givingFlowersTo = "T\u1EB7ng hoa cho ";
        with = "V\u1EDBi ";
        refused = "T\u1EEB ch\u1ED1i";
        // Six entries; entry 0 ends with a colon and a space like most of levelLabels, unlike
        // entries 1 to 5.
        friendLevels = (new String[] {
            "C\u1EA5p: ", "Th\u00E2n thi\u1EC7n", "Qu\u1EA5y r\u1ED1i", "Phong c\u00E1ch", "Vui v\u1EBB", "Kh\u1ECFe m\u1EA1nh"
        });
        index = "Ch\u1EC9 s\u1ED1";
        haveLabel = "\u0110ang c\u00F3: ";
        // Two entries; entry 0 has the same text as cardNames[4].
        rechargeOptions = (new String[] {
            "N\u1EA1p ti\u1EC1n", "Cho m\u00ECnh"
        });
        accountTransfer = (new String[] {
            "TK ch\u00EDnh sang TK n\u00F4ng tr\u1EA1i", "TK n\u00F4ng tr\u1EA1i sang TK ch\u00EDnh"
        });
        doneAgain = "Xong";
        createCharacter = "T\u1EA1o nh\u00E2n v\u1EADt";
        genders = (new String[] {
            "Nam", "N\u1EEF"
        });
        createCharacterFailed = "T\u1EA1o nh\u00E2n v\u1EADt th\u1EA5t b\u1EA1i.";
        cancel = "H\u1EE7y";
        canHarvestNow = "C\u00F3 th\u1EC3 thu ho\u1EA1ch";
        container = "Th\u00F9ng ch\u1EE9a";
        confirmDelete = "B\u1EA1n c\u00F3 mu\u1ED1n x\u00F3a v\u1EADt ph\u1EA9m n\u00E0y kh\u00F4ng ?";
        move = "Di chuy\u1EC3n";
        // durability ends with a colon and a space like the other label fields, so a number can be
        // appended directly.
        durability = "\u0110\u1ED9 b\u1EC1n: ";
        use = "D\u00F9ng";
        loseIfQuit = "B\u1EA1n s\u1EBD b\u1ECB x\u1EED thua n\u1EBFu tho\u00E1t. B\u1EA1n c\u00F3 mu\u1ED1n tho\u00E1t kh\u00F4ng ?";
        // Eight entries; an index past 7 is out of range.
        bombKinds = (new String[] {
            "Ch\u1EB7t 2 \u0111en", "Ch\u1EB7t 2 \u0111\u1ECF", "Ch\u1EB7t \u0111\u00F4i 2 \u0111en", "Ch\u1EB7t \u0111\u00F4i 2 \u0111\u1ECF", "Ch\u1EB7t \u0111\u00F4i 2 m\u1ED9t \u0111\u1ECF m\u1ED9t \u0111en", "Ch\u1EB7t 3 \u0111\u00F4i th\u00F4ng", "Ch\u1EB7t t\u1EE9 qu\u00FD", "Ch\u1EB7t 4 \u0111\u00F4i th\u00F4ng"
        });
        informations = "Th\u00F4ng tin";
        changePassword = "\u0110\u1ED5i m\u1EADt kh\u1EA9u";
        finish = "K\u1EBFt th\u00FAc";
        passwordPrompts = (new String[] {
            "Vui l\u00F2ng nh\u1EADp m\u1EADt kh\u1EA9u hi\u1EC7n t\u1EA1i.", "Vui l\u00F2ng nh\u1EADp m\u1EADt kh\u1EA9u m\u1EDBi.", "Vui l\u00F2ng nh\u1EADp l\u1EA1i m\u1EADt kh\u1EA9u m\u1EDBi.", "Hai m\u1EADt kh\u1EA9u m\u1EDBi ph\u1EA3i gi\u1ED1ng nhau.", "M\u1EADt kh\u1EA9u m\u1EDBi ph\u1EA3i kh\u00E1c m\u1EADt kh\u1EA9u c\u0169."
        });
        toss = "Qu\u0103ng c\u00E2u";
        bitten = "C\u1EAFn c\u00E2u";
        missed = "Tr\u01B0\u1EE3t";
        fishBittenCount = "S\u1ED1 c\u00E1 c\u1EAFn c\u00E2u: ";
        achievement = "Th\u00E0nh t\u00EDch";
        // Four entries; entries 1 and 2 differ only by the final period, and entry 3 has the same
        // text as passwordPrompts[3].
        nameErrors = (new String[] {
            "B\u1EA1n ch\u01B0a nh\u1EADp t\u00EAn", "B\u1EA1n ch\u01B0a nh\u1EADp m\u1EADt kh\u1EA9u", "B\u1EA1n ch\u01B0a nh\u1EADp m\u1EADt kh\u1EA9u.", "Hai m\u1EADt kh\u1EA9u m\u1EDBi ph\u1EA3i gi\u1ED1ng nhau."
        });
        reEnter = "Nh\u1EADp l\u1EA1i";
        confirmUpgradeCoffer = "B\u1EA1n c\u00F3 mu\u1ED1n n\u00E2ng c\u1EA5p r\u01B0\u01A1ng kh\u00F4ng ?";
        confirmLeaveToJoin = "B\u1EA1n c\u00F3 mu\u1ED1n r\u1EDDi v\u00E1n \u0111\u1EC3 tham gia kh\u00F4ng?";
        // Two entries, matching the two rows of serialFields.
        serialErrors = (new String[] {
            "B\u1EA1n ch\u01B0a nh\u1EADp s\u1ED1 seri.", "B\u1EA1n ch\u01B0a nh\u1EADp m\u00E3 th\u1EBB."
        });
        day = "Ng\u00E0y";
        thief = "K\u1EBB tr\u1ED9m";
        food = "Th\u1EE9c \u0103n";
        luckyDraw = "Quay s\u1ED1";
        confirmDial = "B\u1EA1n c\u00F3 mu\u1ED1n quay v\u1EADt ph\u1EA9m n\u00E0y kh\u00F4ng ?";
        forever = "V\u0129nh vi\u1EC5n";
        // The value ends on its last word with no trailing space or punctuation, so any price
        // appended to it must bring its own leading space.
        confirmBuyWithPrice = "B\u1EA1n c\u00F3 mu\u1ED1n mua v\u1EADt ph\u1EA9m n\u00E0y v\u1EDBi gi\u00E1";
        set = "\u0110\u1EB7t";
        decorateHouse = "Trang tr\u00ED nh\u00E0";
        buyFurniture = "Mua n\u1ED9i th\u1EA5t";
        floorWallpaper = "S\u00E0n, gi\u1EA5y d\u00E1n t\u01B0\u1EDDng";
        moveSell = "Di chuy\u1EC3n, b\u00E1n";
        rotate = "Xoay";
        confirmSell = "B\u1EA1n c\u00F3 mu\u1ED1n b\u00E1n v\u1EADt ph\u1EA9m n\u00E0y kh\u00F4ng?";
        cannotPlaceHere = "B\u1EA1n kh\u00F4ng th\u1EC3 \u0111\u1EB7t \u1EDF \u0111\u00E2y.";
        itemHere = "\u0110\u00E3 c\u00F3 v\u1EADt ph\u1EA9m \u1EDF \u0111\u00E2y";
        wallItemHint = "V\u1EADt ph\u1EA9m n\u00E0y ph\u1EA3i \u0111\u1EB7t s\u00E1t t\u01B0\u1EDDng.";
        noFriendArea = "B\u1EA1n kh\u00F4ng c\u00F3 b\u1EA1n b\u00E8 \u1EDF khu v\u1EF1c n\u00E0y.";
        goHome = "V\u1EC1 nh\u00E0";
        visitFriendHouse = "Th\u0103m nh\u00E0 b\u1EA1n b\u00E8";
        forLabel = "Cho";
        donation = "Quy\u00EAn g\u00F3p";
        emptyString = "";
        // Four entries; entries 0 and 3 hold the same text.
        inventoryOptions = (new String[] {
            "G\u1EEDi v\u00E0o kho \u0111\u1ED3?", "D\u00F9ng?", "Th\u00EAm v\u00E0o gi\u1ECF?", "G\u1EEDi v\u00E0o kho \u0111\u1ED3?"
        });
        upgradeStore = "N\u00E2ng c\u1EA5p kho";
        cityUnavailable = "Th\u00E0nh ph\u1ED1 kh\u00F4ng ho\u1EA1t \u0111\u1ED9ng. Vui l\u00F2ng \u0111\u0103ng nh\u1EADp th\u00E0nh ph\u1ED1 kh\u00E1c ho\u1EB7c \u0111\u0103ng nh\u1EADp sau.";
        invitedBy = "B\u1EA1n \u0111\u01B0\u1EE3c m\u1EDDi b\u1EDFi ";
        confirmWant = "B\u1EA1n c\u00F3 mu\u1ED1n kh\u00F4ng ?";
        basket = "Gi\u1ECF";
        connectionFailed = "K\u1EBFt n\u1ED1i th\u1EA5t b\u1EA1i. Vui l\u00F2ng ki\u1EC3m tra l\u1EA1i GPRS/3G/Wifi.";
        // Three rows of two parts each; no space is stored between the parts, so a caller that
        // shows both parts on one line must add the separator itself.
        passwordFields = (new String[][] {
            new String[] {
                "M\u1EADt kh\u1EA9u", "hi\u1EC7n t\u1EA1i"
            }, new String[] {
                "M\u1EADt kh\u1EA9u", "m\u1EDBi"
            }, new String[] {
                "X\u00E1c nh\u1EADn", "m\u1EADt kh\u1EA9u"
            }
        });
        kickedOut = "B\u1EA1n \u0111\u00E3 b\u1ECB \u0111u\u1ED5i ra.";
        restartForLanguage = "Vui l\u00F2ng kh\u1EDFi \u0111\u1ED9ng l\u1EA1i tr\u00F2 ch\u01A1i \u0111\u1EC3 \u0111\u1ED5i ng\u00F4n ng\u1EEF.";
        dial = "Quay";
        // Two rows of two parts, stored like passwordFields without a separating space.
        serialFields = (new String[][] {
            new String[] {
                "S\u1ED1", "seri"
            }, new String[] {
                "M\u00E3", "th\u1EBB"
            }
        });
        // Five entries; the first four equal boardNamesShort and the fifth equals
        // rechargeOptions[0].
        cardNames = (new String[] {
            "Ti\u1EBFn L\u00EAn", "Ph\u1ECFm", "Diamond", "B\u1EA7u Cua", "N\u1EA1p ti\u1EC1n"
        });
        enterReferralCode = "Vui l\u00F2ng nh\u1EADp m\u00E3 gi\u1EDBi thi\u1EC7u.";
        back = "Quay l\u1EA1i";
        wearing = "\u0110ang m\u1EB7c";
        requiredLevel = "C\u1EA5p y\u00EAu c\u1EA7u: ";
        gift = "Qu\u00E0";
        confirmStop = "B\u1EA1n c\u00F3 ch\u1EAFc mu\u1ED1n d\u1EEBng kh\u00F4ng?";
        returnMap = "V\u1EC1 b\u1EA3n \u0111\u1ED3";
        cooking = "\u0111ang n\u1EA5u";
        confirmCancelCooking = "B\u1EA1n c\u00F3 mu\u1ED1n h\u1EE7y n\u1EA5u kh\u00F4ng?";
        // notEnough ends with a space, and salePrice, materials and timeLabel with a colon and a
        // space, so an amount or list appended to them starts separated.
        notEnough = "Kh\u00F4ng \u0111\u1EE7 ";
        salePrice = "Gi\u00E1 b\u00E1n: ";
        materials = "Nguy\u00EAn li\u1EC7u: ";
        finishCooking = "Xong";
        quickCooking = "N\u1EA5u nhanh";
        timeLabel = "Th\u1EDDi gian: ";
        quickUpgrade = "N\u00E2ng c\u1EA5p nhanh";
        updateLabel = "C\u1EADp nh\u1EADt";
        harvest = "Thu ho\u1EA1ch";
        cityMenu = "Th\u00E0nh ph\u1ED1";
        confirmMessage = "B\u1EA1n ch\u01B0a th\u1EC3 v\u00E0o \u0111\u00E2y.";
        confirmUseText = "B\u1EA1n c\u00F3 mu\u1ED1n b\u1ECF v\u1EADt ph\u1EA9m n\u00E0y kh\u00F4ng?";
        costLabel = "Th\u00F4ng tin: ";
        // Several default-only fields repeat texts of fields a language table can set:
        // defaultCommand equals forceFinish, defaultLabel and itemLabel equal select, optionLabel
        // equals options and labelShowB equals password. A table that changes the originals leaves
        // these copies in the default wording.
        defaultCommand = "K\u1EBFt th\u00FAc ngay";
        defaultLabel = "Ch\u1ECDn";
        defaultText = "";
        dialogMessage = "B\u1EA1n c\u00F3 mu\u1ED1n d\u00F9ng v\u1EADt ph\u1EA9m n\u00E0y kh\u00F4ng?";
        editMenuLabel = "S\u1EEDa";
        emptyNameBubble = "";
        energyLabel = "N\u0103ng l\u01B0\u1EE3ng";
        featureLockedText = "Ch\u1EE9c n\u0103ng n\u00E0y ch\u01B0a m\u1EDF.";
        infoPrefix = "Th\u00F4ng tin ";
        itemLabel = "Ch\u1ECDn";
        labelBackToGame = "\u0110\u1EB7t l\u1EA1i";
        labelHome = "Nh\u00E0";
        labelInfo = "M\u00E1y ch\u1EE7";
        labelItems = "Thu c\u1EA7n";
        labelMove = "K\u00E9o c\u1EA7n";
        labelOpenBag = "T\u00FAi \u0111\u1ED3";
        labelOpenExit = "B\u1EA3n \u0111\u1ED3";
        labelOpenSettings = "Tr\u1EE3 gi\u00FAp";
        labelOpenShop = "Nhi\u1EC7m v\u1EE5";
        labelPeople = "M\u1ECDi ng\u01B0\u1EDDi";
        labelSettings = "R\u1EDDi kh\u1ECFi";
        labelShowA = "R\u1EDDi nh\u00E0";
        labelShowB = "M\u1EADt kh\u1EA9u";
        listMenuLabel = "Danh s\u00E1ch";
        messageResetConfirm = "B\u1EA1n c\u00F3 mu\u1ED1n \u0111\u1EB7t l\u1EA1i kh\u00F4ng?";
        optionLabel = "T\u00F9y ch\u1ECDn";
        promptName = "T\u00EAn";
        // sentNoticeMiddle and sentNoticePrefix both end with a space, so text placed after either
        // comes out separated.
        sentNoticeMiddle = "\u0111\u1EBFn ";
        sentNoticePrefix = "\u0110\u00E3 g\u1EEDi ";
        titleMine = "\u0110\u1ED3 c\u1EE7a t\u00F4i";
        titleOther = "Kho \u0111\u1ED3";
    }

    /** The asset folder for the current scale: "nm" at scaleFactor 1, "hd" at scaleFactor 2. */
    public static String getBasePath()
    {
        // The array has two entries, so only scaleFactor 1 and 2 are valid here; any other value,
        // such as 0 or 3, gives an index of -1 or 2 and throws ArrayIndexOutOfBoundsException.
        return imageFolders[CanvasAvatar.scaleFactor - 1];
    }

    /** The money unit shown after a player's chips at a card table. */
    public static String getUnit()
    {
        // Returns whatever dollar holds at call time, so the result follows the last constructed
        // table and is null before any construction.
        return dollar;
    }

    /**
     * Each inner array is one tutorial step whose strings are shown in turn. A new array is built
     * on every call.
     */
    public String[][] tutorialCity()
    {
        // An instance method that reads no instance state, so the caller needs a Strings object,
        // and a subclass can override it to give other steps. Six steps: step 0 has four lines and
        // each later step two.
        return (new String[][] {
            new String[] {
                "Ch\u00E0o m\u1EEBng b\u1EA1n \u0111\u1EBFn v\u1EDBi th\u00E0nh ph\u1ED1 Avatar", "Ch\u00FAng ta s\u1EBD \u0111i d\u1EA1o quanh th\u00E0nh ph\u1ED1 n\u00E0y!", "Avatar c\u00F3 r\u1EA5t nhi\u1EC1u khu v\u1EF1c kh\u00E1c nhau. H\u00E3y c\u00F9ng xem qua t\u1EEBng khu m\u1ED9t.", "Khu vui ch\u01A1i gi\u1EA3i tr\u00ED l\u00E0 n\u01A1i \u0111\u00F4ng vui nh\u1EA5t Avatar. H\u00E3y ch\u1ECDn v\u00E0o \u0111\u00E2y!"
            }, new String[] {
                "\u1EDE N\u00F4ng tr\u1EA1i, b\u1EA1n c\u00F3 th\u1EC3 ki\u1EBFm ti\u1EC1n \u0111\u1EC3 d\u00F9ng \u1EDF c\u00E1c khu kh\u00E1c b\u1EB1ng c\u00E1ch tr\u1ED3ng tr\u1ECDt, ch\u0103n nu\u00F4i v\u00E0 b\u00E1n s\u1EA3n ph\u1EA9m.", "H\u00E3y ch\u1ECDn v\u00E0o \u0111\u00E2y!"
            }, new String[] {
                "H\u00E3y \u0111\u1EBFn Khu sinh th\u00E1i \u0111\u1EC3 th\u01B0 gi\u00E3n c\u00F9ng b\u1EA1n b\u00E8 v\u00E0 c\u00E2u \u0111\u01B0\u1EE3c nhi\u1EC1u b\u1EA5t ng\u1EDD \u1EDF h\u1ED3 c\u00E2u c\u00E1.", "H\u00E3y ch\u1ECDn v\u00E0o \u0111\u00E2y!"
            }, new String[] {
                "S\u00E2n bay \u0111\u01B0a b\u1EA1n bay \u0111\u1EBFn nh\u1EEFng \u0111i\u1EC3m \u0111\u1EBFn tuy\u1EC7t v\u1EDDi kh\u1EAFp th\u1EBF gi\u1EDBi!", "B\u00E2y gi\u1EDD b\u1EA1n h\u00E3y th\u1EED xem!"
            }, new String[] {
                "H\u00E3y \u0111\u1EBFn C\u00F4ng vi\u00EAn \u0111\u1EC3 t\u1EADn h\u01B0\u1EDFng kh\u00F4ng gian trong l\u00E0nh v\u00E0 nh\u1EEFng b\u00F4ng hoa \u0111\u1EB9p.", "\u1EDE \u0111\u00F3 b\u1EA1n c\u00F3 th\u1EC3 g\u1EB7p g\u1EE1, tr\u00F2 chuy\u1EC7n v\u1EDBi b\u1EA1n b\u00E8, r\u1ED3i l\u00EAn xe bu\u00FDt \u0111\u1EC3 quay l\u1EA1i \u0111\u00E2y!"
            }, new String[] {
                "C\u1EA3m \u01A1n b\u1EA1n \u0111\u00E3 theo d\u00F5i.", "Ch\u00FAc b\u1EA1n vui v\u1EBB!"
            }
        });
    }

    /**
     * Four steps: step 0 has three lines and steps 1 to 3 two each. The array is new on every
     * call, so a caller may keep or change it without affecting later calls.
     */
    public String[][] tutorialEntertainment()
    {
        return (new String[][] {
            new String[] {
                "Ch\u00E0o m\u1EEBng b\u1EA1n \u0111\u1EBFn v\u1EDBi Khu vui ch\u01A1i gi\u1EA3i tr\u00ED, n\u01A1i \u0111\u00F4ng vui nh\u1EA5t th\u00E0nh ph\u1ED1 Avatar.", "\u1EDE \u0111\u00E2y b\u1EA1n c\u00F3 th\u1EC3 mua s\u1EAFm \u0111\u1ED3 \u0111\u1EB7c bi\u1EC7t, l\u00E0m t\u00F3c, mua qu\u00E0 cho b\u1EA1n b\u00E8 ho\u1EB7c ch\u01A1i c\u00E1c tr\u00F2 ch\u01A1i nhi\u1EC1u ng\u01B0\u1EDDi nh\u01B0 c\u1EDD t\u01B0\u1EDBng, c\u1EDD caro.", "Ch\u00FAng ta \u0111i th\u00F4i!"
            }, new String[] {
                "C\u1EEDa h\u00E0ng l\u00E0 n\u01A1i b\u1EA1n c\u00F3 th\u1EC3 mua qu\u1EA7n \u00E1o \u0111\u1EB9p", "B\u00E2y gi\u1EDD h\u00E3y \u0111\u1EBFn \u0111\u00F3 n\u00E0o!"
            }, new String[] {
                "Ti\u1EBFp theo l\u00E0 Th\u1EA9m m\u1EF9 vi\u1EC7n, n\u01A1i b\u1EA1n c\u00F3 th\u1EC3 \u0111\u1ED5i ki\u1EC3u t\u00F3c v\u00E0 ki\u1EC3u m\u1EAFt", "H\u00E3y th\u1EED v\u00E0o Th\u1EA9m m\u1EF9 vi\u1EC7n. Tham quan xong h\u00E3y quay l\u1EA1i \u0111\u00E2y!"
            }, new String[] {
                "Ti\u1EBFp theo l\u00E0 c\u1EEDa h\u00E0ng qu\u00E0 t\u1EB7ng, n\u01A1i b\u1EA1n c\u00F3 th\u1EC3 mua nh\u1EEFng m\u00F3n qu\u00E0 d\u1EC5 th\u01B0\u01A1ng!", "Ch\u00E0o m\u1EEBng \u0111\u1EBFn c\u1EEDa h\u00E0ng qu\u00E0 t\u1EB7ng, sao kh\u00F4ng mua v\u00E0i m\u00F3n qu\u00E0 nh\u1EC9?"
            }
        });
    }

    /**
     * Four steps of two lines each, built anew on each call.
     */
    public String[][] tutorialFarm()
    {
        return (new String[][] {
            new String[] {
                "\u1EDE khu N\u00F4ng tr\u1EA1i, b\u1EA1n c\u00F3 th\u1EC3 \u0111\u1EBFn C\u1EEDa h\u00E0ng \u0111\u1EC3 mua m\u1ECDi th\u1EE9 c\u1EA7n cho n\u00F4ng tr\u1EA1i nh\u01B0 h\u1EA1t gi\u1ED1ng, v\u1EADt nu\u00F4i, th\u1EE9c \u0103n v\u00E0 thu\u1ED1c. B\u1EA1n c\u00F3 th\u1EC3 \u0111\u1EBFn ATM khi s\u1EAFp h\u1EBFt ti\u1EC1n v\u00E0 \u0111\u1EBFn th\u0103m n\u00F4ng tr\u1EA1i c\u1EE7a b\u1EA1n b\u00E8.", "Sao b\u1EA1n kh\u00F4ng th\u1EED mua m\u1ED9t \u00EDt h\u1EA1t gi\u1ED1ng?"
            }, new String[] {
                "Hi\u1EC7n b\u1EA1n \u0111ang c\u00F3 m\u1ED9t \u00EDt h\u1EA1t gi\u1ED1ng. Nh\u01B0ng b\u1EA1n v\u1EABn c\u00F3 th\u1EC3 mua th\u00EAm n\u1EBFu mu\u1ED1n.", "H\u00E3y ch\u1ECDn mua th\u1EED!"
            }, new String[] {
                "H\u00E3y ch\u1ECDn s\u1ED1 l\u01B0\u1EE3ng b\u1EA1n mu\u1ED1n mua!", "Mua xong, h\u00E3y ch\u1ECDn \u0110\u00F3ng \u0111\u1EC3 r\u1EDDi c\u1EEDa h\u00E0ng!"
            }, new String[] {
                "Ch\u00FAng ta \u0111\u00E3 c\u00F3 h\u1EA1t gi\u1ED1ng.", "H\u00E3y \u0111\u1EBFn khu n\u00F4ng tr\u1EA1i c\u1EE7a b\u1EA1n \u0111\u1EC3 b\u1EAFt \u0111\u1EA7u gieo tr\u1ED3ng!"
            }
        });
    }

    /**
     * Five steps: step 0 has six lines, steps 1 and 2 two each, and steps 3 and 4 three each.
     */
    public String[][] tutorialFarmPlots()
    {
        return (new String[][] {
            new String[] {
                "\u0110\u00E2y l\u00E0 n\u00F4ng tr\u1EA1i c\u1EE7a b\u1EA1n", "Ch\u00FAng ta s\u1EBD tr\u1EDF th\u00E0nh m\u1ED9t n\u00F4ng d\u00E2n gi\u1ECFi", "B\u1EA1n c\u00F3 th\u1EA5y nh\u1EEFng \u00F4 \u0111\u1EA5t kh\u00F4ng?", "\u0110\u00F3 l\u00E0 n\u01A1i \u0111\u1EC3 b\u1EA1n tr\u1ED3ng c\u00E2y.", "B\u1EAFt \u0111\u1EA7u n\u00E0o! H\u00E3y di chuy\u1EC3n \u0111\u1EBFn c\u00E1c \u00F4 \u0111\u1EA5t v\u00E0 ch\u1ECDn m\u1ED9t \u00F4.", "H\u00E3y ch\u1ECDn cu\u1ED1c \u0111\u1EA5t cho \u00F4 \u0111\u00F3!"
            }, new String[] {
                "Ch\u00FAc m\u1EEBng! B\u1EA1n \u0111\u00E3 cu\u1ED1c \u0111\u1EA5t xong", "Ti\u1EBFp theo, h\u00E3y ch\u1ECDn m\u1ED9t lo\u1EA1i h\u1EA1t gi\u1ED1ng"
            }, new String[] {
                "T\u1ED1t l\u1EAFm, b\u1EA1n \u0111\u00E3 gieo h\u1EA1t th\u00E0nh c\u00F4ng. B\u1EA1n c\u00F3 th\u1EC3 xem th\u1EDDi gian thu ho\u1EA1ch tr\u00EAn m\u1ED7i \u00F4 \u0111\u1EA5t", "B\u1EA1n c\u1EA7n \u0111\u0103ng nh\u1EADp th\u01B0\u1EDDng xuy\u00EAn \u0111\u1EC3 t\u01B0\u1EDBi n\u01B0\u1EDBc, b\u00F3n ph\u00E2n cho c\u00E2y \u0111\u1EBFn khi thu ho\u1EA1ch!"
            }, new String[] {
                "\u0110\u00E2y l\u00E0 khu ch\u0103n nu\u00F4i.", "B\u1EA1n c\u1EA7n mua v\u1EADt nu\u00F4i \u1EDF c\u1EEDa h\u00E0ng.", "H\u00E3y ch\u0103m s\u00F3c ch\u00FAng, cho \u0103n v\u00E0 ch\u1EEFa b\u1EC7nh khi ch\u00FAng \u1ED1m. Khi l\u1EDBn, b\u1EA1n c\u00F3 th\u1EC3 thu s\u1EA3n ph\u1EA9m v\u00E0 b\u00E1n l\u1EA5y ti\u1EC1n"
            }, new String[] {
                "B\u1EA1n c\u00F3 th\u1EC3 nu\u00F4i c\u00E1 \u1EDF h\u1ED3 n\u00E0y", "Sau khi b\u00E1n n\u00F4ng s\u1EA3n, v\u1EADt nu\u00F4i v\u00E0 c\u00E1, b\u1EA1n s\u1EBD c\u00F3 ti\u1EC1n trong t\u00E0i kho\u1EA3n n\u00F4ng tr\u1EA1i", "B\u1EA1n c\u00F3 th\u1EC3 chuy\u1EC3n ti\u1EC1n t\u1EEB t\u00E0i kho\u1EA3n n\u00F4ng tr\u1EA1i sang t\u00E0i kho\u1EA3n ch\u00EDnh \u0111\u1EC3 s\u1EED d\u1EE5ng."
            }
        });
    }

    /**
     * Two steps of two lines each.
     */
    public String[][] tutorialClothes()
    {
        return (new String[][] {
            new String[] {
                "Ch\u00E0o m\u1EEBng b\u1EA1n \u0111\u1EBFn C\u1EEDa h\u00E0ng qu\u1EA7n \u00E1o", "H\u00E3y \u0111\u1EBFn ch\u1ED7 ng\u01B0\u1EDDi b\u00E1n h\u00E0ng \u0111\u1EC3 th\u1EED qu\u1EA7n \u00E1o m\u1EDBi, \u0111\u1EEBng qu\u00EAn xem gi\u00E1 nh\u00E9!"
            }, new String[] {
                "Di chuy\u1EC3n l\u00EAn xu\u1ED1ng \u0111\u1EC3 \u0111\u1ED5i qu\u1EA7n \u00E1o", "N\u1EBFu \u0111\u1EE7 ti\u1EC1n, b\u1EA1n c\u00F3 th\u1EC3 mua qu\u1EA7n \u00E1o m\u1EDBi"
            }
        });
    }

    /**
     * Eight steps of one line each, except step 0, which has two.
     */
    public String[][] tutorialFishing()
    {
        // Steps 1 to 3 each name one of the three areas that step 0 announces.
        return (new String[][] {
            new String[] {
                "Ch\u00E0o m\u1EEBng b\u1EA1n \u0111\u1EBFn khu c\u00E2u c\u00E1.", "C\u00F3 ba khu c\u00E2u c\u00E1 ri\u00EAng bi\u1EC7t g\u1ED3m:"
            }, new String[] {
                "Khu c\u00E2u c\u00E1 r\u00F4"
            }, new String[] {
                "Khu c\u00E2u c\u00E1 l\u00F3c"
            }, new String[] {
                "Khu c\u00E2u c\u00E1 m\u1EADp"
            }, new String[] {
                "B\u1EA1n c\u1EA7n mua c\u1EA7n c\u00E2u, m\u1ED3i v\u00E0 v\u00E9 c\u00E2u tr\u01B0\u1EDBc khi \u0111i c\u00E2u"
            }, new String[] {
                "B\u1EA1n c\u00F3 th\u1EC3 g\u1EB7p NPC C\u1EEDa h\u00E0ng c\u00E2u c\u00E1 \u0111\u1EC3 mua nh\u1EEFng th\u1EE9 \u0111\u00F3"
            }, new String[] {
                "B\u1EA1n c\u0169ng c\u00F3 th\u1EC3 g\u1EB7p NPC C\u1EEDa h\u00E0ng c\u00E2u c\u00E1 \u0111\u1EC3 b\u00E1n c\u00E1 b\u1EA1n c\u00E2u \u0111\u01B0\u1EE3c"
            }, new String[] {
                "Ch\u00FAc b\u1EA1n vui v\u1EBB"
            }
        });
    }

    /**
     * A one-dimensional array with a single line, unlike the other tutorial methods; its text is
     * the same as the single line getLabelTexts returns.
     */
    public String[] tutorialHint()
    {
        return (new String[] {
            "B\u1EA1n c\u00F3 th\u1EC3 r\u1EDDi kh\u1ECFi \u0111\u00E2y b\u1EB1ng c\u00E1ch \u0111i theo m\u0169i t\u00EAn."
        });
    }

    /**
     * Steps of the tour that TutorialScreen.showPhases gives on map 23: step 0 is the welcome, and
     * steps 1 and 2 are shown at the two places the camera moves to. Only the default table has
     * them.
     */
    public static String[][] getPhaseTexts()
    {
        // Static, unlike the tutorial methods above, so it needs no table and a call through
        // Strings always gets these texts whatever table was constructed. Three steps of two lines
        // each, built anew on each call.
        return (new String[][] {
            new String[] {
                "Ch\u00E0o m\u1EEBng b\u1EA1n \u0111\u1EBFn khu v\u1EF1c n\u00E0y.", "H\u00E3y c\u00F9ng \u0111i tham quan m\u1ED9t v\u00F2ng!"
            }, new String[] {
                "\u0110\u00E2y l\u00E0 n\u01A1i \u0111\u1EA7u ti\u00EAn b\u1EA1n c\u00F3 th\u1EC3 gh\u00E9 th\u0103m.", "H\u00E3y ch\u1ECDn v\u00E0o \u0111\u00E2y!"
            }, new String[] {
                "\u0110\u00E2y l\u00E0 n\u01A1i ti\u1EBFp theo.", "H\u00E3y ch\u1ECDn v\u00E0o \u0111\u00E2y!"
            }
        });
    }

    /** Lines shown by TutorialScreen.showLabels, one step per call. Only the default table has them. */
    public static String[][] getLabelTexts()
    {
        // Built anew on each call; holds a single step with a single line.
        return (new String[][] {
            new String[] {
                "B\u1EA1n c\u00F3 th\u1EC3 r\u1EDDi kh\u1ECFi \u0111\u00E2y b\u1EB1ng c\u00E1ch \u0111i theo m\u0169i t\u00EAn."
            }
        });
    }
}

/*
 * English text table. The constructor fills the inherited Strings fields with labels, prompts and
 * option lists, and the tutorial methods return the multi-line guide texts for each area. Nothing
 * is computed: callers read the public fields and arrays, so an array's element order is what ties
 * each entry to its meaning. Each tutorial method builds a new array on every call, and each inner
 * array holds the consecutive lines of one step. Vietnamese words are written as Unicode escapes
 * so the source stays ASCII.
 */
package rendaza;

public final class GameTexts extends Strings
{
    public GameTexts()
    {
        // Strings' constructor runs before this one, so these assignments replace any values it
        // gives the same fields.
        pleaseWait = "Please wait";
        menu = "Menu";
        close = "Close";
        ok = "OK";
        update = "Update";
        autoFindBoard = "Auto find board";
        // The three board-name lists differ in both members and order, so an index in one list
        // does not pick the same board in another.
        boardNames = (new String[] {
            "Tien Len", "Phom", "Gomoku", "CN chess", "Diamond", "Bau cua"
        });
        boardNamesAlt = (new String[] {
            "Diamond", "Bau cua", "Gomoku", "CN chess", "Ongame"
        });
        boardNamesShort = (new String[] {
            "Tien Len", "Phom", "Diamond", "Bau Cua"
        });
        ready = "Ready";
        notReady = "Not ready";
        start = "Start";
        yes = "Yes";
        no = "No";
        message = "Message";
        changeBet = " Change bet";
        setPlayerCount = "Set number of players";
        setPassword = "Set password";
        exitBoard = "Exit board";
        kick = "Kick";
        continueText = "Continue";
        exit = "Exit";
        addFriend = "Add friend";
        okButton = "OK";
        fire = "Fire";
        skip = "Skip";
        coin = "Coin";
        gold = "Gold";
        // Three entries, for two, three and four players in that order.
        playerCounts = (new String[] {
            "2 players", "3 players", "4 players"
        });
        bet = "Bet";
        kickedMessage = "You are kicked.";
        setPasswordSuccess = "Set password success.";
        enemyExitWin = "Enemy exit. You win";
        forceFinish = "Force Finish";
        sendMessage = "Send Message";
        connecting = "Connecting";
        loggingIn = "Logging in";
        select = "Select";
        confirmExit = "Do you want to exit?";
        confirmSkip = "Do you want to skip?";
        mustFireSpades = "You must fire three spades first.";
        notSameOrSmaller = "Not same or smaller on table.";
        dollar = "$";
        firstTurn = "First turn.";
        // Labels such as this one, moneyLabel and empty end in a space or colon, so a value
        // concatenated after them stays separated.
        goad = "Goad ";
        // Four level captions: main, farm, a plain Level, and fish.
        levelLabels = (new String[] {
            "Main level: ", "Farm level: ", "Level", "Fish level: "
        });
        passwordLabel = "Password:";
        connectFailed = "Connecting fail. Check connection, choose another city or upadate city list";
        buy = "Buy";
        friend = "Friend";
        options = "Options";
        eat = "Eat";
        get = "Get";
        downPhom = "Down Phom";
        fireOneCard = "You only fire one card.";
        noCardSelected = "You not select card.";
        breakPhomWarning = "If fire this card, you will break Phom";
        waitTurn = "Wait you turn.";
        wrongPhom = "Wrong Phom.";
        tooManyCards = "You select too many cards.";
        notPhom = "Not Phom.";
        viewInfo = "View information";
        goToBoard = "Go to board..";
        moneyLabel = "Money: ";
        passwordLabel2 = "Password:";
        join = "join";
        exitLower = "Exit";
        farm = "farm";
        effect = "effect";
        main = "main";
        dialLucky = "diallucky";
        numberLabel = "Number: ";
        priceLabel = "Price: ";
        nameLabel = "Name: ";
        pant = "Pant ";
        cloth = "Cloth ";
        hair = "Hair ";
        eye = "Eye ";
        confirmBuy = "Do you want to buy?";
        // Four pose names.
        poses = (new String[] {
            "Lie", "Jump", "Sit", "Kneel"
        });
        chooseMoneyKind = "Choose kind of money you want to buy?";
        httpPrefix = "http://";
        usernamePlaceholder = "@username";
        mainAccount = "Main Account";
        incomeLabel = "Income: ";
        getFarmData = "Get farm data...";
        getData = "Get data..";
        warehouse = "Warehouse";
        // Three room tiers, from primary up to high defense.
        roomTypes = (new String[] {
            "Primary rooms", "Intermediate rooms", "High defense rooms."
        });
        disconnect = "Disconnect";
        win = "Win";
        lose = "Lose";
        draw = "Draw";
        giveUp = "Give up";
        enemyNotReady = "Enemy not ready";
        exitCaps = "Exit";
        // Each row holds two choice labels followed by the setting's title. The sound row has
        // empty choices, and the language row's first choice is written with a Unicode escape.
        settingOptions = (new String[][] {
            new String[] {
                "Show", "Hide", "Name"
            }, new String[] {
                "Show", "Hide", "Directions"
            }, new String[] {
                "", "", "Sound"
            }, new String[] {
                "GPRS", "Wifi", "Connect"
            }, new String[] {
                "T.Vi\u1EC7t", "English", "Language"
            }
        });
        done = "Done";
        areaFull = "Area is full.";
        areaPrefix = "Area ";
        cardMissing = "Your card is missing.";
        upTwoCards = "Up tow cards.";
        chat = "Chat";
        // Eight zone names, with the farm last.
        zoneNames = (new String[] {
            "Houses", "Ecological", "Airport", "Center Zone", "Green Park", "VIP Zone", "Suburb", "Farm"
        });
        joining = "Joining ";
        watering = "Watering";
        landing = "Landing";
        empty = "Empty ";
        sell = "Sell";
        breakPlantsWarning = "Plants here, do you want to break ?";
        diarrhea = "Diarrhea";
        flu = "Flu";
        hungry = "Hungry";
        tired = "Tired";
        milk = "Milk";
        egg = "Egg";
        cannotEnterFarm = "Can not enter farm.";
        confirmBuyProducts = "Do you want to buy products ?";
        hours = "Hours";
        seeds = "Seeds";
        animals = "Animals";
        item = "Item";
        cannotEnterOtherFarm = "Can not enter other's farm.";
        seedStore = "Seed store";
        arrestedWhileHound = "You have arrested while hound.";
        foodEmpty = "Food empty.";
        productSellMoney = "Product sell money: ";
        next = "Next";
        login = "Login";
        remember = "Remember";
        register = "Register";
        forgotPassword = "Forgot password";
        accountName = "Account name";
        support = "Support";
        clearCache = "Clear cache";
        already = "Already";
        usePhoneNumberHint = "You have to use your registered phone number to get the password.";
        usingPhoneNumberQuestion = "Are you using the registered phone number?";
        remove = "Remove";
        viewRules = "View Rules";
        mustAcceptTerms = "You must accept terms and agreements before going on.";
        accountColon = "Account:";
        password = "Password";
        rememberPassword = "Remember password";
        messages = "Messages";
        sendGift = "Send gift";
        beat = "Beat";
        kiss = "Kiss";
        privateMessage = "Private message";
        trade = "Trade";
        givingFlowersTo = "Giving flowers to ";
        with = "With ";
        refused = "Refused";
        // The first element is a caption prefix, and the five after it name the levels.
        friendLevels = (new String[] {
            "Level: ", "Friendly", "Harassed", "Stylish", "Happy", "Healthy"
        });
        index = "Index";
        haveLabel = "Have: ";
        rechargeOptions = (new String[] {
            "Recharge", "Myself"
        });
        // Two transfer directions between the main and farm accounts, with main to farm first.
        accountTransfer = (new String[] {
            "Main Acc to Farm Acc", "Farm Acc to Main Acc"
        });
        doneAgain = "Done";
        createCharacter = "Create character";
        // Male is at index 0 and female at index 1.
        genders = (new String[] {
            "Male", "Female"
        });
        createCharacterFailed = "Creating character failed.";
        cancel = "Cancel";
        select = "Select";
        canHarvestNow = "Can harvest now";
        container = "Container";
        confirmDelete = "Do you want to delete this item ?";
        move = "Move";
        durability = "Durability: ";
        use = "Use";
        loseIfQuit = "You will lose if you quit. Do you want to quit ?";
        String listenLevels[] = {
            "Listen minimum", "Listen medium", "Listen maximum"
        };
        String cardKinds[] = {
            "Single", "Straight", "Pair", "Triple", "3-pair sequence", "4-pair sequence", "Four-of-a-kind"
        };
        // Eight bomb descriptions, ranging from a single black two up to a four-pair sequence.
        bombKinds = (new String[] {
            "Bomb 2-black", "Bomb 2-red", "Bomb a pair of 2-black", "Bomb a pair of 2-red", "Bomb a pair of 1-red and 1-black", "Bomb 3-pair sequence", "Bomb four-of-a-kind", "Bomb 4-pair sequence"
        });
        informations = "Informations";
        changePassword = "Change password";
        finish = "Finish";
        // Five password-change prompts in order: current password, new password, repeat of the new
        // password, mismatch, and new password equal to the old one.
        passwordPrompts = (new String[] {
            "Please enter your current password.", "Please enter new password.", "Please enter new password again.", "Two new password must be the same.", "New password must be different from the old password."
        });
        toss = "Toss";
        bitten = "Bitten";
        missed = "Missed";
        fishBittenCount = "Number of fish bitten: ";
        achievement = "Achievement";
        // Four validation messages for a missing name, a missing password, and mismatched
        // passwords.
        nameErrors = (new String[] {
            "You did not enter a name", "You did not enter a password", "You did not enter the password.", "Two new password must be the same."
        });
        reEnter = "Re-enter";
        String flowerKinds[] = {
            "Fall flower", "Fly heart"
        };
        confirmUpgradeCoffer = "Do you want to upgrade the coffer ?";
        confirmLeaveToJoin = "Do you want to leave game to join this?";
        // Messages for a missing serial number and a missing card number, in the same order as
        // serialFields.
        serialErrors = (new String[] {
            "You did not enter serial number.", "You did not enter card number."
        });
        day = "Day";
        thief = "Thief";
        food = "Food";
        luckyDraw = "Lucky Draw";
        confirmDial = "Do you want to dial this item ?";
        forever = "Forever";
        confirmBuyWithPrice = "Do you want to buy this item with price";
        set = "Set";
        decorateHouse = "Decorate house";
        buyFurniture = "Buy Furniture";
        floorWallpaper = "Floor, wallpaper";
        moveSell = "Move, sell";
        rotate = "Rotate";
        confirmSell = "Do you want to sell this item?";
        cannotPlaceHere = "You can not put it here.";
        itemHere = "Have a item here";
        wallItemHint = "This item have to put near by the wall.";
        noFriendArea = "You do not have friend o this area.";
        goHome = "Go home";
        visitFriendHouse = "Visit your friend house";
        forLabel = "For";
        donation = "Donation";
        String qualities[] = {
            "/normal", "/medium", "/hd"
        };
        emptyString = "";
        // Four confirmation questions; the first and the last have the same text.
        inventoryOptions = (new String[] {
            "Send to inventory?", "Use?", "Add to basket?", "Send to inventory?"
        });
        upgradeStore = "Upgrade store";
        cityUnavailable = "The city is not available,Please, login different city or login later.";
        invitedBy = "You were invited by ";
        confirmWant = "Do you want ?";
        basket = "Basket";
        connectionFailed = "Connection failed. Please, check GPRS/3G/Wifi again.";
        // Each field caption is split into two words, for example Current and Password.
        passwordFields = (new String[][] {
            new String[] {
                "Current", "Password"
            }, new String[] {
                "New", "Password"
            }, new String[] {
                "Confirm", "Password"
            }
        });
        kickedOut = "You were kicked out.";
        restartForLanguage = "Please restart the game to select language.";
        dial = "Dial";
        // Same two-word layout as passwordFields, for the serial and card number fields.
        serialFields = (new String[][] {
            new String[] {
                "Serial", "number"
            }, new String[] {
                "Card", "number"
            }
        });
        // Five entries with Vietnamese names written as Unicode escapes, the last being Recharge.
        cardNames = (new String[] {
            "Ti\u1EBFn L\u00EAn", "Ph\u1ECFm", "Diamond", "B\u1EA7u Cua", "Recharge"
        });
        enterReferralCode = "Please enter referral code.";
        back = "Back";
        wearing = "Wearing";
        requiredLevel = "Required level: ";
        gift = "Gift";
        confirmStop = "Are you sure you want to stop?";
        returnMap = "Return map";
        cooking = "cooking";
        confirmCancelCooking = "Do you want to cancel the cooking?";
        notEnough = "Not enough ";
        salePrice = "Sale price: ";
        materials = "Materials: ";
        finishCooking = "Finish";
        quickCooking = "Quick cooking";
        timeLabel = "Time: ";
        quickUpgrade = "Quick upgrade";
        updateLabel = "Update";
        harvest = "Harvest";
    }

    @Override
    public final String[][] tutorialCity()
    {
        // Six steps: a welcome, then the entertainment area, farm, ecological zone, airport and
        // park, then a closing step.
        return (new String[][] {
            new String[] {
                "Welcome to the Avatar City", "We are going to walk around this city!", "Avatar has a lot of different areas to explore. Let us take a look at them one by one.", "The most popular zone in Avatar is the Entertainment area. Please, click here!\u00E2\u20AC\u009D"
            }, new String[] {
                "On the Farm, you can earn gaming credits to use in other areas by growing and selling crops and farm animals.", "Please, click here!"
            }, new String[] {
                "Visit the Ecological Zone to relax with friends while you try to catch many surprises swimming in the Fish Pond.", "Please, click here!"
            }, new String[] {
                "The Airport allows you to fly and enjoy wonderful destinations around the world!", "Now, you can try its!"
            }, new String[] {
                "Go to the Park to enjoy clean area and beautiful flowers.", "While there, you can meet and chat with friends, then go to the bus and come back here!"
            }, new String[] {
                "Thanks for watching.", "Have a nice time!"
            }
        });
    }

    @Override
    public final String[][] tutorialEntertainment()
    {
        // Four steps covering the zone itself, the clothes shop, the salon and the gift shop.
        return (new String[][] {
            new String[] {
                "Welcome to the  Entertainment zone is where the most popular in the Avatar city.", "Here you can go shopping for special items, get your hair done, buy gifts for friends, or play exciting multiplayer games like chess and caro.", "Let us go!"
            }, new String[] {
                "The Shop is where you can buy beautiful clothes", "Now, Let's go there!"
            }, new String[] {
                "Next is Salon, this is where you can change your hair style, and your eyes style", "Let us try Salon. After sightseeing, back to this place!"
            }, new String[] {
                "Followed by the gift shop, where you can buy lovely gifts!", "Welcome to the gift shop, why not buy a few gifts?"
            }
        });
    }

    @Override
    public final String[][] tutorialFarm()
    {
        // Four steps that lead the player through buying seeds at the store.
        return (new String[][] {
            new String[] {
                "In the Farm area, you can visit the Store to buy everything you need on your farm, including seeds, animals, food and medicine. You can visit the ATM if you are running low on credits and also visit the farms of your Avatar friends.", "Why do not you try to buy some seeds?"
            }, new String[] {
                "Currently your available a few seeds. But you can still buy more seeds if you like.", "Select try purchase!"
            }, new String[] {
                "Please choose the number you want to buy!", "after the purchase is complete, select Close to leave the store!"
            }, new String[] {
                "We are got some seeds!", "Please! go to your farm area to start sowing!"
            }
        });
    }

    @Override
    public final String[][] tutorialFarmPlots()
    {
        // Five steps: plots, sowing, watering and harvest timing, livestock, and the lake with the
        // account transfer.
        return (new String[][] {
            new String[] {
                "Here is your farm", "We will be a great farmer", "Do you see plots of land?", "Those are the places for you to plant trees.", "Let us begin! Please move to the plots of land and select one plot.", "Please choose landing the plots!"
            }, new String[] {
                "Congratulation! You fisnished landing the plot", "Next, please choose a seed"
            }, new String[] {
                "Well done, you plant a seed successfully. You can see the time to harvest on each plot of land", "You need to login regularly to water, fertilizer the plant till the time you can harvest!"
            }, new String[] {
                "Here is livestock area.", "You need to buy cattle in the store.", "Please take care of them, feed them and cure them if they are sick, when they are grown you can collect their product and sell them for money"
            }, new String[] {
                "You can raise feed in this lake", "After sell crop, livestock and fish you will have an amount of money in farm account", "You can transfer that money from farm account to the main account to use."
            }
        });
    }

    @Override
    public final String[][] tutorialClothes()
    {
        // Two steps: approaching the salesman, then browsing and buying clothes.
        return (new String[][] {
            new String[] {
                "Welcome to the Clothes Shop", "Please move to the salesman to try on your new clothes , do not forget to take a look at the price!"
            }, new String[] {
                "Move up and down to change clothes", "If you have enough money, you can buy a new clothes"
            }
        });
    }

    @Override
    public final String[][] tutorialFishing()
    {
        // Eight steps, most of them a single line. Each of the three fishing areas gets its own
        // step, followed by equipment, the shop NPC for buying and selling, and a closing line.
        return (new String[][] {
            new String[] {
                "Welcome to fishing area.", "There are three seperate fishing areas include :"
            }, new String[] {
                "Anabas fishing area"
            }, new String[] {
                "Sneak-head fishing area"
            }, new String[] {
                "Shark fishing area"
            }, new String[] {
                "You need to buy a rood, bait and fishing ticket before going fishing"
            }, new String[] {
                "You can interact with NPC FishShop to buy those stuff"
            }, new String[] {
                "You also interact with NPC FishShop to sell fish that you have"
            }, new String[] {
                "Let us enjoy"
            }
        });
    }

    @Override
    public final String[] tutorialHint()
    {
        // Returns a flat one-element array, not a nested one like the other tutorial methods.
        return (new String[] {
            "You can leave this place by following the arrow."
        });
    }
}

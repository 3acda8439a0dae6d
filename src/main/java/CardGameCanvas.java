/*
 * Runs a two-player bluffing card game on a 176 by 220 canvas, the player against the mobile, with
 * each card held as the string of suit*100+rank. keyPressed turns the player's keys into picks,
 * claims, passes and doubts. paint draws the table and, on the mobile's turn, also drives the
 * mobile through checkDoubt and then playTurn, which rely on chooseStrategy and computeRankOrder.
 * Plays pile up in tableCards, and a doubt sends the whole pile through returnCards to the side
 * that lied or doubted wrongly. A separate thread in run repaints the top area so drawAnimation
 * can move a card back one frame per paint, and saveState and loadState carry the full state
 * through one byte array.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class CardGameCanvas extends Canvas implements Runnable
{
    /**
     * Owner used for sound, alerts, screen changes and the record store; it is assigned in the
     * constructor before loadState reads it.
     */
    private MainClass mainClass;
    /**
     * Source for dealing and for every odds roll in this class; each roll takes nextInt()%1000 and
     * folds negatives, giving 0 to 999.
     */
    private Random random;
    /**
     * Background drawn first on every paint.
     */
    private Image tableImage;
    private Image kingImage;
    private Image queenImage;
    private Image jackImage;
    /**
     * Countdown for run: values 5 down to 1 each request a repaint of the top area, and 0 ends the
     * animation with a full repaint.
     */
    private byte backAnimationFrames;
    /*
    small suit symbols, one per suit
    */
    private Image[] suitImages = new Image[4];
    /*
    small suit symbols for the lower corner, one per suit
    */
    private Image[] suitImagesR = new Image[4];
    /*
    centre pictures of the non-face cards, one per suit
    */
    private Image[] centreImages = new Image[4];
    /*
    blue rank labels for the ranks 1 to 13
     */
    private Image[] blueCards = new Image[13];
    /*
    blue rank labels for the lower corner
     */
    private Image[] blueCardsR = new Image[13];
    /*
    red rank labels for the ranks 1 to 13
    */
    private Image[] redCards = new Image[13];
    /*
    red rank labels for the lower corner
    */
    private Image[] redCardsR = new Image[13];
    /**
     * Thread executing run for the current card animation. Each animation start creates a new
     * Thread, run keeps looping while this field still points at it, and run sets it to null when
     * the animation ends.
     */
    private Thread animationThread;
    /**
     * Card back image, drawn in the centre while the table pile is not empty and moved frame by
     * frame by drawAnimation.
     */
    private Image card01Image;
    /**
     * Frame selector for drawAnimation, advanced by one on each paint while animating. Sequences
     * start at 1 (player's play), 11 (player takes the pile), 21 (mobile takes the pile) and 31
     * (mobile's play); a value past the end of a sequence draws nothing.
     */
    private byte animationStage = 1;
    /**
     * Index in pickCards of the leftmost visible card; the hand shows at most 9 cards from here,
     * and drawPickPile lowers it when a hand of 9 or more has shrunk.
     */
    private byte topCardIndex = 0;
    /**
     * Cursor position within the visible window, 0 to 8, so the card under it is pickCards element
     * topCardIndex+selectedCardIndex.
     */
    private byte selectedCardIndex = 0;
    /**
     * Countdown of cards still to deal to the current side in dealCards, 26 per side.
     */
    private byte cardsToDeal = 5;
    /**
     * Steps counted since the player's pass; playerPassPending is cleared once this reaches 2.
     */
    private byte playerPassSteps = 0;
    /**
     * Steps counted since the mobile's pass; aiPassPending is cleared once this reaches 2.
     */
    private byte aiPassSteps = 0;
    /**
     * Highlighted options item: 0 Show All, 1 Pass or Show, 2 Doubt, 3 Pause, 4 Cancel.
     */
    private byte menuSelection = 0;
    //player1 score
    public static int scoreP1 = 0;
    //player2 score
    public static int scoreP2 = 0;
    /*
    one represents ACE
    */
    private byte currentRank = 1;
    /**
     * Counts the mobile's strategy decisions in the current round, starting at 1. chooseStrategy
     * adds one per call, while returnCards and a new round in playTurn or keyPressed set it back
     * to 1, so a value of 1 marks the start of a round.
     */
    private byte choiceCounter = 1;
    /**
     * Number of cards in the player's last play; checkDoubt checks exactly this many cards of
     * playedCards against declaredRank.
     */
    private byte declaredCount = 0;
    /**
     * Rank the player claimed for the last play, 1 to 13.
     */
    private byte declaredRank = 0;
    /**
     * Base number of cards per rank that checkDoubt treats as possible; later levels add to it.
     */
    private byte aiAttemptLimit = 4;
    /**
     * Current level; each level above 1 deals four extra cards to each side, and reaching the end
     * of level 5 ends the game.
     */
    private byte currentLevel = 1;
    /**
     * Cards moved from the hand into player1SelectedCards for the next play; the select key
     * refuses a ninth.
     */
    private byte selectedCardCount = 0;
    /**
     * Hand cards drawn in the current paint, at most 9.
     */
    byte visibleCardCount = 0;
    /**
     * Per-rank counts of the mobile's hand, index rank-1, rebuilt by recountRanks.
     */
    private byte[] rankCardCount = new byte[13];
    /**
     * Per-rank counts of the player's hand, index rank-1, shown by drawRankChart.
     */
    private byte[] playerRankCount = new byte[13];
    /**
     * Counts of the mobile's hand as dealt; filled only in dealCards, so playTurn sees the ranks
     * the mobile started the level with.
     */
    private byte[] aiRankCount = new byte[13];
    /**
     * Counts of the mobile's hand that checkDoubt takes at the first decision of a round and keeps
     * for later decisions of that round.
     */
    private byte[] eachRankCount = new byte[13];
    /**
     * Results of computeRankOrder: the mobile's most held rank, its least held rank and its second
     * least held rank; the last two are 0 when no such rank exists.
     */
    private byte dominantRank = 1;
    private byte smallRank = 1;
    private byte secSmallRank = 1;
    /**
     * Rank the mobile claims for its current play, which the player must follow; it is 0 after the
     * mobile passes.
     */
    private byte aiCurrentRank = 0;
    /**
     * The player's last accepted declared rank; after a mobile pass the player must declare it
     * again.
     */
    private byte aiLastRankStored = 0;
    /**
     * Cards in the mobile's current play, shown next to the claimed rank.
     */
    private byte aiCardCount = 1;
    /**
     * rankCardCount copied into slots 1 to 13 so a slot index equals its rank; slot 0 holds the
     * start value of the minimum searches.
     */
    private byte[] rankTable = new byte[14];
    /*
    cards in the player's hand, each stored as suit*100+rank
    */
    private Vector pickCards = new Vector(26);
    /*
    Vector to store player2 cards
    */
    private Vector player2Cards = new Vector(26);
    /*
    stores the selected cards of a player 1
    */
    private Vector player1SelectedCards = new Vector();
    /*
    all cards put down on the table in the current round
    */
    private Vector tableCards = new Vector();
    /*
    stores the cards of the last play
    */
    private Vector playedCards = new Vector();
    /**
     * Options menu open; the right soft key opens it and the up and down keys move menuSelection.
     */
    private boolean showHud = false;
    /**
     * Per-rank chart of the player's hand is shown instead of the table.
     */
    private boolean showRankChart = false;
    /**
     * Declare mode: cards are chosen, the up and down keys now pick the claimed rank in
     * currentRank, Ok plays and the right soft key puts the cards back.
     */
    private boolean cardSelected = false;
    /**
     * Set when the player's doubt found the mobile honest; playTurn then opens a new round and
     * clears it.
     */
    private boolean wrongDoubt = false;
    /**
     * Set when the game ends, either in paint or when the canvas is hidden after game over.
     */
    public boolean finished = false;
    /**
     * Result of checkDoubt: the player's last play held a card of another rank than the claim. It
     * is only set while aiDoubts is set.
     */
    private boolean playerLied = false;
    /**
     * The player opens the next round, so their next claim is accepted for any rank.
     */
    private boolean playerLeads = false;
    /**
     * The mobile doubts the player's last play; set by chooseStrategy and checkDoubt.
     */
    private boolean aiDoubts = false;
    /**
     * The mobile is to move; paint drives its doubt step and its play, and the keys only step
     * through them.
     */
    private boolean aiTurn = false;
    /**
     * A mobile play exists that the player may doubt.
     */
    private boolean canDoubt = false;
    /**
     * Scratch result of the check that the player's claim follows the rank in force.
     */
    private boolean turnAccepted = false;
    /**
     * Turns the Doubt option off: after picking cards, after a mobile pass, or after the pile went
     * to the mobile.
     */
    private boolean doubtDisabled = false;
    /**
     * The mobile has called a doubt and the player's cards are being revealed.
     */
    private boolean doubtShown = false;
    /**
     * After the player's doubt, the mobile's played cards are shown until Ok.
     */
    private boolean playViewFlag = false;
    /**
     * The mobile's doubt step for this turn is done, so the next mobile paint makes its play.
     */
    private boolean aiChecked = false;
    /**
     * The mobile's play or pass is on screen, waiting for Ok.
     */
    private boolean aiMoveShown = false;
    /**
     * Set with playerPassSteps at 0 when the player passes; see playerPassSteps for when it
     * clears.
     */
    private boolean playerPassPending = false;
    /**
     * Set with aiPassSteps at 0 when the mobile passes; see aiPassSteps for when it clears.
     */
    private boolean aiPassPending = false;
    private boolean passFlag = false;
    /**
     * The mobile passed this turn, so its move view shows Pass.
     */
    private boolean mobPassed = false;
    /**
     * The mobile's last move was a pass; leaving declare mode then keeps Doubt off.
     */
    private boolean pickTurnJustPassed = false;
    /**
     * Set by chooseStrategy: when false, playTurn bluffs with its least held ranks instead of
     * playing the claimed rank.
     */
    private boolean aiAggressive = true;
    /**
     * The game is over; keys then only quit or return to screen 1.
     */
    private boolean gameOver = false;
    /**
     * A card left the hand since the last cursor draw; drawMenuCursor steps the cursor back once
     * and clears it.
     */
    private boolean cardJustPicked = false;
    /**
     * The current level is finished and waits for Next or Pause.
     */
    private boolean levelEnded = false;
    /**
     * A card animation is running: paint limits drawing to the top area, draws the frame and skips
     * the rest of the table.
     */
    private boolean animatePause = false;
    /**
     * The mobile's next shown play starts its animation; it is cleared once the animation is
     * started.
     */
    private boolean aiAnimPending = false;
    /**
     * Overlay background for the rank chart and the end-of-level and game-over screens.
     */
    private Image showAllImage;
    private Image optionsImage;
    /**
     * Frame drawn around the reveal and declare views.
     */
    private Image blueCardBorder;

    /**
     * Loads every image, then sets the owner and the random source, then restores a saved game or
     * deals a new one at the given level. An IOException stops loading at the failing image,
     * leaving it and all later images null, and skips the full-screen call; the error is only
     * printed.
     */
    public CardGameCanvas(MainClass mainClass, int level){
        try {

            tableImage = Image.createImage("/first_back.png");
            kingImage = Image.createImage("/king.png");
            queenImage = Image.createImage("/QUEEN.png");
            jackImage = Image.createImage("/jack.png");
            card01Image = Image.createImage("/01.png");
            showAllImage = Image.createImage("/showAll.png");
            optionsImage = Image.createImage("/option.png");
            blueCardBorder = Image.createImage("/image.png");

            // Slot rank-1 of each label array holds the image for that rank, so drawing code
            // indexes these arrays with rank-1.
            for(byte j = 0; j<13; j++){
                blueCards[j] = Image.createImage("/sb"+(j+1)+".png");
                redCards[j] = Image.createImage("/sr"+(j+1)+".png");
                blueCardsR[j] = Image.createImage("/sbR"+(j+1)+".png");
                redCardsR[j] = Image.createImage("/srR"+(j+1)+".png");
            }

            for(byte i = 0; i<4; i++){
                suitImages[i] = Image.createImage("/sc"+(i+1)+".png");
                suitImagesR[i] = Image.createImage("/scR"+(i+1)+".png");
                centreImages[i] = Image.createImage("/bc"+(i+1)+".png");
            }

            mainClass.setFullScreen(this);
        } catch(IOException e){
            e.printStackTrace();
        }
        this.mainClass = mainClass;
        random = new Random();

        // Must come after mainClass and random are set, because loadState reads mainClass and
        // dealCards draws from random.
        loadState(level);
    }

    /**
     * Deals by rejection sampling: a roll of 0 to 999 is kept only when it is a valid code (suit 1
     * to 4 times 100 plus rank 1 to 13) not yet dealt, so at most 52 of the 1000 values can hit.
     * The first pass gives 26 cards to each side, and levels above 1 then add more. At the end it
     * fills aiRankCount, recounts both hands and sorts the player's hand.
     */
    public final void dealCards(){
        cardsToDeal = 26;
        String card;
        Vector selectedCardList = new Vector();

        for(byte i=0; i<2; i++){
            while(cardsToDeal>0) {
                int randVal;
                // nextInt()%1000 lies in -999 to 999; negating the negatives folds it onto 0 to
                // 999, so for example -413 becomes 413, rank 13 of suit 4.
                if((randVal = random.nextInt()%1000)<0){
                    randVal *= -1;
                }

                // The list of dealt codes is shared by both sides, so no code is dealt twice
                // within these 52 cards.
                if(((randVal>=101 && randVal<=113)||(randVal>=201 && randVal<=213)||(randVal>=301 && randVal<=313)||(randVal>=401 && randVal<=413)) && !selectedCardList.contains(String.valueOf(randVal))){
                    card = String.valueOf(randVal);
                    if(i==0){
                        pickCards.addElement(card);
                    } else {
                        player2Cards.addElement(card);
                    }
                    selectedCardList.addElement(card);
                    cardsToDeal--;
                }
            }
            cardsToDeal = 26;
        }

        selectedCardList.removeAllElements();

        //every level above the first deals four more cards to each side
        byte count = (byte)((currentLevel-1)*4);

        // Two passes like the first, one per side, with count restored after each; at level 3, for
        // example, each side gets (3-1)*4 = 8 more cards, and at level 1 the loops do nothing.
        for(byte i=0; i<2; i++){
            while(count>0) {
                int randVal;
                if((randVal = random.nextInt()%1000)<0){
                    randVal *= -1;
                }

                if(((randVal>=101 && randVal<=113)||(randVal>=201 && randVal<=213)||(randVal>=301 && randVal<=313)||(randVal>=401 && randVal<=413)) && !selectedCardList.contains(String.valueOf(randVal))){
                    card = String.valueOf(randVal);
                    if(i==0){
                        pickCards.addElement(card);
                    } else {
                        player2Cards.addElement(card);
                    }
                    selectedCardList.addElement(card);
                    count--;
                }
            }
            count = (byte)((currentLevel-1)*4);
        }

        // aiRankCount is filled only here, so it keeps the mobile's hand as dealt even after cards
        // move.
        for(byte i = 0; i<13; i++)
            aiRankCount[i] = 0;
        for(byte j=0; j<player2Cards.size(); j++){
            byte rank = (byte)(Integer.parseInt(player2Cards.elementAt(j).toString())%100);
            aiRankCount[rank-1] = (byte)(aiRankCount[rank-1]+1);
        }

        selectedCardList.removeAllElements();
        // recountRanks fills the live per-rank counts, and sortPickPile orders the player's hand
        // by rank for display.
        recountRanks();
        sortPickPile();
    }

    /**
    re-counting each rank display
    either player or system not matter
    */
   public final void recountRanks(){
       // Both arrays are zeroed and rebuilt from the hands on every call, indexed by rank-1, so a
       // card 309 adds one to slot 8.
       byte player2Card, pickCard;
       for(byte i = 0; i<13; i++){
           playerRankCount[i] = 0;
           rankCardCount[i] = 0;
       }
       /**
       rankCardCount includes each player2 rank counts
       */
       for(byte j=0; j<player2Cards.size(); j++){
           player2Card = (byte)(Integer.parseInt(player2Cards.elementAt(j).toString())%100);
           rankCardCount[player2Card-1] = (byte)(rankCardCount[player2Card-1]+1);
       }

       /**
       playerRankCount will includes each player1 rank counts
       */

       for(byte k=0; k<pickCards.size(); k++){
           pickCard = (byte)(Integer.parseInt(pickCards.elementAt(k).toString())%100);
           playerRankCount[pickCard-1] = (byte)(playerRankCount[pickCard-1]+1);
       }
    }

    /**
    re-grouping for sorting the cards
    */
    public final void sortPickPile(){
        // Exchange sort on rank only: substring(1) drops the suit digit, so 309 sorts as 9. A
        // later card of lower rank trades places with the card at i by removing and reinserting
        // both, which leaves the ranks in ascending order.
        String nextCard;
        for(byte i=0; i<pickCards.size()-1; i++){
            for(byte j=(byte)(i+1); j<pickCards.size(); j++){
                if(Integer.parseInt(String.valueOf(pickCards.elementAt(j)).substring(1))<Integer.parseInt(String.valueOf(pickCards.elementAt(i)).substring(1))){
                    nextCard = String.valueOf(pickCards.elementAt(j));
                    pickCards.removeElementAt(j);
                    pickCards.insertElementAt(String.valueOf(pickCards.elementAt(i)),j);
                    pickCards.removeElementAt(i);
                    pickCards.insertElementAt(nextCard,i);
                }
            }
        }
    }

    /**
     * Draws the visible part of the hand as overlapping cards. Every visible card but the last is
     * a 15-pixel strip showing its corner rank and suit, and the last is drawn full width with its
     * centre picture and lower-corner labels. With 9 or more cards the window starts at
     * topCardIndex; for example 12 cards with topCardIndex 3 show cards 3 to 11.
     */
    public final void drawPickPile(Graphics graphics){
        if(pickCards.size()> 9){
            visibleCardCount = 9;
        } else {
            visibleCardCount = (byte)pickCards.size();
        }

        byte posX = 4;
        int scrollValue = topCardIndex;

        for(byte i = 0; visibleCardCount-1 > i; i++){
            graphics.setColor(0, 0, 0);
            graphics.drawRect(posX, 118, 15, 75);
            graphics.setColor(255, 255, 255);
            graphics.fillRect(posX+1, 119, 14, 74);
            posX+=15;
        }

        // posX now sits after the strips; with 9 visible cards it is 4+8*15 = 124, and the full
        // card spans to x 170.
        if(pickCards.size()!=0){
            graphics.setColor(0, 0, 0);
            graphics.drawRect(posX, 118, 46, 75);
            graphics.setColor(255, 255, 255);
            graphics.fillRect(posX+1, 119, 45, 74);
        }

        posX = 4;

        for(byte i = 0; i<visibleCardCount; i++) {

            // Pulls topCardIndex back when cards have left a hand of 9 or more, so the window ends
            // at the last card; for example 10 cards with topCardIndex 3 become topCardIndex 1.
            // scrollValue moves with it so the card index stays in step.
            if(pickCards.size() >= 9){
                while(topCardIndex>pickCards.size()-visibleCardCount){
                    topCardIndex--;
                    scrollValue--;
                }
            }
            final short currentCard = (short) Integer.parseInt(pickCards.elementAt(scrollValue).toString());

            try {
                // Suits 1 and 2 take the red rank labels and suits 3 and 4 the blue ones; any
                // drawing error is ignored and the loop moves on to the next card.
                byte suitNum = (byte)(currentCard/100);
                final short rankNum = (short)(currentCard%100);

                //only the last visible card is drawn in full
                if(i==visibleCardCount-1){
                    switch(rankNum){
                        case 11:
                            graphics.drawImage(jackImage, posX+12, 141, Graphics.LEFT|Graphics.TOP);
                            break;
                        case 12:
                            graphics.drawImage(queenImage, posX+12, 141, Graphics.LEFT|Graphics.TOP);
                            break;
                        case 13:
                            graphics.drawImage(kingImage, posX+12, 141, Graphics.LEFT|Graphics.TOP);
                            break;
                        default:
                            graphics.drawImage(centreImages[suitNum-1], posX+13, 142, Graphics.LEFT|Graphics.TOP);
                            break;
                    }
                    graphics.drawImage(suitImagesR[suitNum-1], posX+32, 165, Graphics.LEFT|Graphics.TOP);
                }
                graphics.drawImage(suitImages[suitNum-1], posX+2, 135, Graphics.LEFT|Graphics.TOP);
                switch(suitNum){
                    case 1:
                    case 2:
                        graphics.drawImage(redCards[rankNum-1], posX+2, 120, Graphics.LEFT|Graphics.TOP);
                        if(i==visibleCardCount-1){
                            graphics.drawImage(redCardsR[rankNum-1], posX+45, 193, Graphics.RIGHT | Graphics.BOTTOM);
                        }
                        break;
                    case 3:
                    case 4:
                        graphics.drawImage(blueCards[rankNum-1], posX+2, 120, Graphics.LEFT|Graphics.TOP);
                        if(i==visibleCardCount-1){
                            graphics.drawImage(blueCardsR[rankNum-1], posX+45, 193, Graphics.RIGHT | Graphics.BOTTOM);
                        }
                        break;
                    default:break;
                }
            } catch(Exception e){}

            posX+=15;
            scrollValue=scrollValue+1;
        }
    }

    /**
     * Keys act only while the level runs. While aiTurn is set the mobile is to move, and only
     * the select keys step through its move. After a level ends, the right soft key pauses or
     * exits, and the select keys start the next level or leave game over.
     */
    protected final void keyPressed(final int keyCode){
        if(!levelEnded){
            // The player's turn: keys drive the hand, the options menu and declare mode, and the
            // method returns after the switch.
            if(!aiTurn){
                switch(keyCode){
                    case -7://right soft key
                        // From the plain hand view this opens the menu; in declare mode it acts as
                        // Back, returning every selected card to the hand and sorting it again.
                        if(!showHud && !cardSelected && !showRankChart){
                            showHud = true;
                            repaint(0, 85, 176, 135);
                        } else if(cardSelected){
                            for(byte k = 0; k<selectedCardCount; k++){
                                pickCards.addElement(String.valueOf(player1SelectedCards.elementAt(k)));
                            }
                            player1SelectedCards.removeAllElements();
                            selectedCardCount = 0;
                            cardSelected = false;
                            sortPickPile();
                            showHud = false;

                            // Doubt stays off when the mobile's last move was a pass, because a
                            // mobile pass leaves no played cards to doubt.
                            if(pickTurnJustPassed){
                                doubtDisabled = true;
                            } else {
                                doubtDisabled = false;
                            }
                            repaint(0, 115, 176, 135);
                            repaint(6, 13, 30, 30);
                        }
                        break;

                    case -6://left soft key
                    case -5://fire
                    case KEY_NUM5:
                        try {
                            // Picking from the hand works only in the plain view, and at most
                            // eight cards can be selected for one play.
                            if(!showHud && !cardSelected && !playViewFlag && !showRankChart){
                                if(selectedCardCount<8){
                                    if(mainClass.soundEnabled){
                                        mainClass.playSound(1);
                                    }

                                    if(pickCards.size()>0){
                                        pickCard();
                                        repaint(0, 115, 176, 88);
                                        repaint(6, 13, 30, 30);
                                    } else {
                                        mainClass.showAlert("You don't hava more cards");
                                    }
                                } else {
                                    mainClass.showAlert("You can not select more than eight cards");
                                }
                            }

                            // Closes the view of the mobile's cards after the player's doubt. If
                            // the mobile had lied (playerLeads), the player keeps the turn; if the
                            // doubt was wrong, the pass counters advance and the turn goes to the
                            // mobile with the last play cleared.
                            if(playViewFlag){
                                if(playerLeads){
                                    aiTurn = false;
                                    canDoubt = true;
                                } else {
                                    if(aiPassPending){
                                        aiPassSteps++;
                                    }

                                    if(aiPassSteps==2){
                                        aiPassPending = false;
                                    }

                                    if(playerPassPending) {
                                        playerPassSteps++;
                                    }

                                    if(playerPassSteps==2) {
                                        playerPassPending = false;
                                    }

                                    aiTurn = true;
                                    canDoubt = false;
                                    playedCards.removeAllElements();
                                }
                                playViewFlag = false;
                                repaint(0, 115, 176, 88);
                                repaint(6, 13, 30, 30);
                            } else if(showHud){
                                switch(menuSelection){
                                    case 0:
                                        showRankChart = true;
                                        showHud = false;
                                        cardSelected = false;
                                        recountRanks();
                                        repaint();
                                        break;
                                    case 1:
                                        // With no cards selected this item passes; otherwise it
                                        // enters declare mode for the selected cards.
                                        if(selectedCardCount==0) {
                                            //pass
                                            if(aiPassPending){
                                                aiPassSteps++;
                                            }

                                            if(aiPassSteps==2) {
                                                aiPassPending = false;
                                            }
                                            // playerPassPending set with playerPassSteps at 0 marks
                                            // the player's pass, and it switches off once the steps
                                            // reach 2. declaredRank 0 means no claim is open.
                                            playerPassSteps = 0;
                                            passFlag = true;
                                            playerPassPending = true;
                                            aiTurn = true;
                                            aiAnimPending = true;
                                            currentRank = 1;
                                            declaredRank = 0;
                                            playedCards.removeAllElements();
                                            doubtDisabled = false;
                                        } else {
                                            cardSelected = true;
                                        }
                                        showHud = false;
                                        menuSelection = 0;
                                        showRankChart = false;
                                        playViewFlag = false;
                                        repaint();
                                    break;
                                    case 2:
                                        // Doubt acts only while a mobile play exists and nothing
                                        // was picked since; the new thread is created now but
                                        // started after the result is drawn.
                                        if(!doubtDisabled && canDoubt){
                                            animationThread = new Thread(this);
                                            // Each card of the mobile's play is compared with its
                                            // claimed rank. A match hands the pile to the player
                                            // and chooses stage 11; the first mismatch hands the
                                            // pile to the mobile, gives the player the lead,
                                            // chooses stage 21 and ends the loop.
                                            for(byte k=0; k<playedCards.size(); k++){
                                                byte cardRank = (byte)Integer.parseInt(String.valueOf(playedCards.elementAt(k)).substring(1));
                                                if(aiCurrentRank==cardRank){
                                                    //the mobile told the truth, the player takes the table
                                                    wrongDoubt = true;
                                                    aiAnimPending = true;
                                                    playerLeads = false;
                                                    returnCards(true);
                                                    animationStage = 11;
                                                } else {
                                                    //the mobile lied and takes the table
                                                    returnCards(false);
                                                    playerLeads = true;

                                                    if(mainClass.soundEnabled) {
                                                        mainClass.playSound(2);
                                                    }
                                                    animationStage = 21;
                                                    break;
                                                }
                                            }
                                            playViewFlag = true;
                                            showHud = false;
                                            menuSelection = 0;
                                            // serviceRepaints draws the revealed cards before the
                                            // animation thread starts repainting the top area.
                                            serviceRepaints();
                                            animationThread.start();
                                        }
                                        break;
                                    case 3:
                                        //pauses the game
                                        showHud = false;
                                        mainClass.pauseApp();
                                        mainClass.openScreen(1);
                                        break;
                                    case 4:
                                        //cancel button
                                        showHud = false;
                                        menuSelection = 0;
                                        repaint(0, 85, 176, 135);
                                        break;
                                    default:break;
                                }
                            } else if(showRankChart){
                                showRankChart = false;
                                repaint();
                            } else if(cardSelected){
                                // Ok in declare mode records the claim, then checks that it
                                // follows the rank in force before any card moves.
                                byte cardIndex = 0;
                                declaredCount = selectedCardCount;
                                declaredRank = currentRank;
                                // playerPassPending marks the player's pass and aiPassPending the
                                // mobile's. With both set, the table pile is discarded before this
                                // play.
                                if(playerPassPending && aiPassPending){
                                    tableCards.removeAllElements();
                                }

                                // Any rank is accepted when a round starts: both sides passed, the
                                // player holds the lead, or choiceCounter is 1. Otherwise the
                                // claim must equal the mobile's rank or, after a mobile pass
                                // (aiCurrentRank 0), the player's own previous rank; for example
                                // after the player claims 7 and the mobile passes, only 7 is
                                // accepted.
                                if((playerPassPending && aiPassPending) || playerLeads || choiceCounter==1){
                                    turnAccepted = true;
                                    choiceCounter = 1;
                                } else if(aiCurrentRank==0){
                                    if(currentRank==aiLastRankStored){
                                        turnAccepted = true;
                                    }
                                } else if(currentRank==aiCurrentRank) {
                                    turnAccepted = true;
                                }

                                // The pass counters advance once more here, so a pending pass
                                // clears on its second step.
                                if(turnAccepted){
                                    if(aiPassPending){
                                        aiPassSteps++;
                                    }

                                    if(aiPassSteps==2) {
                                        aiPassPending = false;
                                    }

                                    if(playerPassPending) {
                                        playerPassSteps++;
                                    }

                                    if(playerPassSteps==2) {
                                        playerPassPending = false;
                                    }

                                    playedCards.removeAllElements();

                                    // Selected cards go onto both the pile and the last-play list
                                    // in selection order; cardIndex walks player1SelectedCards
                                    // while selectedCardCount counts down to 0.
                                    while(selectedCardCount>0) {
                                        tableCards.addElement(player1SelectedCards.elementAt(cardIndex));
                                        playedCards.addElement(player1SelectedCards.elementAt(cardIndex));
                                        cardIndex++;
                                        selectedCardCount--;
                                    }

                                    // Stage 1 moves a card back from the player's side to the
                                    // centre while the turn passes to the mobile.
                                    animationThread = new Thread(this);
                                    animatePause = true;
                                    animationStage = 1;
                                    animationThread.start();
                                    showHud = false;
                                    cardSelected = false;
                                    showRankChart = false;
                                    selectedCardCount = 0;
                                    menuSelection = 0;
                                    currentRank = 1;
                                    player1SelectedCards.removeAllElements();
                                    recountRanks();
                                    aiTurn = true;
                                    // Kept so the player can be held to this rank if the mobile
                                    // passes next.
                                    aiLastRankStored = declaredRank;
                                    turnAccepted = false;
                                    playerLeads = false;
                                    aiAnimPending = true;
                                    System.gc();
                                } else {
                                    // Claim refused: the turn stays with the player, and the alert
                                    // names the rank to follow, taken from aiCurrentRank or, after
                                    // a mobile pass, from the player's last rank; ranks 1, 11, 12
                                    // and 13 show as A, J, Q and K.
                                    aiTurn = false;
                                    byte turnRank;
                                    if(aiCurrentRank!=0){
                                        turnRank = aiCurrentRank;
                                    } else {
                                        turnRank = aiLastRankStored;
                                    }
                                    switch(turnRank){
                                        case 1:mainClass.showAlert("Say according to turn or say pass and the turn is A");break;
                                        case 11:mainClass.showAlert("Say according to turn or say pass and the turn is J");break;
                                        case 12:mainClass.showAlert("Say according to turn or say pass and the turn is Q");break;
                                        case 13:mainClass.showAlert("Say according to turn or say pass and the turn is K");break;
                                        default:mainClass.showAlert("Say according to turn or say pass and the turn is "+turnRank);break;
                                    }
                                }
                            }
                        } catch(Exception e){
                        }
                        break;

                    case -4://right
                    case KEY_NUM6:
                        // Moves the cursor right. With 9 or more cards, the window scrolls once
                        // the cursor reaches the last visible slot, the sound plays at the right
                        // end of the hand, and drawPickPile pulls back any overshoot of
                        // topCardIndex.
                        if(!showHud && !cardSelected && !showRankChart) {
                            if(pickCards.size()>=9){
                                if(topCardIndex==pickCards.size()-9 && mainClass.soundEnabled && selectedCardIndex>=8){
                                    mainClass.playSound(1);
                                }
                                if(selectedCardIndex==8){
                                    topCardIndex++;
                                } else if(selectedCardIndex<8){
                                    selectedCardIndex++;
                                }
                            } else if(selectedCardIndex==pickCards.size()-1){
                                if(mainClass.soundEnabled) {
                                    mainClass.playSound(1);
                                }
                            } else {
                                selectedCardIndex++;
                            }
                            repaint(0, 115, 176, 88);
                        }
                        break;

                    case -3://left
                    case KEY_NUM4:
                        if(!showHud && !cardSelected && !showRankChart) {
                            // At the left edge of the window the view scrolls left if it can; on
                            // the very first card the sound plays instead.
                            if(selectedCardIndex==0){
                                if(topCardIndex>0){
                                    topCardIndex--;
                                }else if(mainClass.soundEnabled){
                                    mainClass.playSound(1);
                                }
                            } else if(selectedCardIndex>0){
                                selectedCardIndex--;
                            }
                            repaint(0, 115, 176, 88);
                        }
                        break;

                    case -2://down
                        // In the menu, down wraps from Cancel to Show All; in declare mode it
                        // steps the claimed rank, wrapping from king to ace.
                        if(showHud){
                            if(menuSelection==4) {
                                menuSelection = 0;
                            } else {
                                menuSelection++;
                            }
                            repaint(0, 85, 176, 135);
                        } else if(cardSelected){
                            if(currentRank==13){
                                currentRank=1;
                            } else {
                                currentRank++;
                            }
                            repaint(0, 115, 176, 88);
                        }
                        break;

                    case -1://up
                        // In the menu, up wraps from Show All to Cancel; in declare mode it steps
                        // the claimed rank down, wrapping from ace to king.
                        if(showHud){
                            if(menuSelection==0) {
                                menuSelection = 4;
                            } else {
                                menuSelection--;
                            }
                            repaint(0, 85, 176, 135);
                        } else if(cardSelected){
                            if(currentRank==1){
                                currentRank=13;
                            } else {
                                currentRank--;
                            }
                            repaint(0, 115, 176, 88);
                        }
                        break;

                    default: break;
                }
                return;
            }

            //the mobile's turn: only the select keys step it forward
            if(keyCode==-6 || keyCode==-5 || keyCode==KEY_NUM5){
                if(!aiChecked){
                    aiChecked = true;
                    if(doubtShown){
                        animationThread = new Thread(this);
                        animatePause = true;
                        if(playerLied){
                            animationStage = 11;
                        } else {
                            if(mainClass.soundEnabled){
                                mainClass.playSound(2);
                            }
                            animationStage = 21;
                        }
                        animationThread.start();
                    }
                } else if(doubtShown){
                    doubtShown = false;
                    aiChecked = true;
                } else if(aiMoveShown || mobPassed){
                    aiMoveShown = false;
                    mobPassed = false;
                    canDoubt = true;
                    aiTurn = false;
                    aiChecked = false;
                    doubtShown = false;
                    passFlag = false;
                    aiDoubts = false;
                }
                repaint();
                return;
            }
        } else if(levelEnded || gameOver){
            switch(keyCode){
                case -7:
                    if(gameOver){
                        animatePause = false;
                        mainClass.quit();
                        return;
                    }
                    if(levelEnded){
                        mainClass.pauseApp();
                        mainClass.openScreen(1);
                    }
                    break;

                case -6:
                case -5:
                case KEY_NUM5:
                    if(gameOver){
                        animatePause = false;
                        tableImage = null;
                        card01Image = null;
                        jackImage = null;
                        queenImage = null;
                        kingImage = null;
                        suitImages = null;
                        suitImagesR = null;
                        centreImages = null;
                        blueCards = null;
                        blueCardsR = null;
                        redCards = null;
                        redCardsR = null;
                        pickCards = null;
                        player2Cards = null;
                        player1SelectedCards = null;
                        tableCards = null;
                        playedCards = null;
                        mainClass.game = null;
                        System.gc();
                        mainClass.openScreen(1);
                        return;
                    }
                    if(levelEnded){
                        mainClass.maxLevel++;
                        currentLevel++;
                        System.gc();
                        resetGame();
                        dealCards();
                        repaint();
                        return;
                    }
                    break;

                default: break;
            }
        }
    }

    /**
     * Draws the whole game and, on the mobile's turn, also runs the mobile's decisions: the doubt
     * step happens in the first mobile paint and playTurn in a later one. Level end is detected
     * here too, before the scores are drawn.
     */
    public final void paint(final Graphics graphics){

        graphics.setFont(Font.getFont(Font.FACE_SYSTEM,
                Font.STYLE_BOLD,
                Font.SIZE_SMALL));

        // While an animation runs, drawing is limited to the top 110 pixels.
        graphics.setClip(0,0,176,220);
        if(animatePause)
            graphics.setClip(0,0,176,110);
        graphics.drawImage(tableImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        if(animatePause){
            drawAnimation(graphics);
        }

        // True when no play is pending and either the mobile's hand is empty, or the player's hand
        // and selection are both empty.
        if((pickCards.size()==0 || player2Cards.size()==0) && (player2Cards.size()==0 || player1SelectedCards.size()==0)
                && playedCards.size()==0) {
            // Scored only while maxLevel is below 6, and once per level because levelEnded is set
            // right after: 5000 goes to the player when pickCards is empty and to the mobile
            // otherwise.
            if(mainClass.maxLevel<6 && !levelEnded){
                if(pickCards.size()==0)
                    scoreP1 +=5000;
                else
                    scoreP2 +=5000;
                levelEnded = true;
            }

            if(!gameOver){
                graphics.drawImage(showAllImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                graphics.drawString("Next",6,207,Graphics.BOTTOM|Graphics.LEFT);
                graphics.drawString("Pause",174,207,Graphics.BOTTOM|Graphics.RIGHT);
                graphics.drawString("level "+currentLevel+" Completed ", 25, 140, Graphics.LEFT |Graphics.TOP);
                try {
                    if(mainClass.soundEnabled){
                        mainClass.playSound(2);
                    }
                } catch(Exception e){}
            }

            // The game ends when a score reaches exactly 15000, which is three level wins of 5000,
            // or when level 5 ends; a one-byte record is then written to record 5.
            if(scoreP1==15000||scoreP2==15000 || currentLevel==5) {
                gameOver = true;
                levelEnded = true;
                finished = true;
                byte[] stateData = new byte[1];
                mainClass.writeRecord(stateData, 5, false);
            }
        }
        // The player's score and hand size are drawn at the left and the mobile's at the right.
        graphics.drawString("YS-"+scoreP1, 10, 96, Graphics.LEFT |Graphics.TOP);
        graphics.drawString("MS-"+scoreP2, 160, 96, Graphics.RIGHT |Graphics.TOP);
        graphics.drawString("YC",7,3,Graphics.LEFT |Graphics.TOP);
        graphics.drawString("MC",173,3,Graphics.RIGHT |Graphics.TOP);
        graphics.setColor(0,0,0);
        graphics.drawString(""+pickCards.size(),7,18,Graphics.LEFT |Graphics.TOP);
        graphics.drawString(""+player2Cards.size(),171,18,Graphics.RIGHT |Graphics.TOP);
        // The game-over screen is drawn over everything, and the result line comes from comparing
        // the two scores.
        if(gameOver) {
            graphics.drawImage(showAllImage, 0, 0, Graphics.LEFT | Graphics.TOP);
            graphics.setColor(0,0,0);
            graphics.drawString("Game Over",50,40,Graphics.LEFT|Graphics.TOP);
            graphics.drawString("Menu",3,196,Graphics.LEFT |Graphics.TOP);
            graphics.drawString("Exit",174,196,Graphics.RIGHT |Graphics.TOP);
            graphics.setColor(255,0,0);
            if(scoreP1>scoreP2){
                graphics.drawString("Congratulations....",25,65,Graphics.LEFT|Graphics.TOP);
                graphics.drawString("You Win ",55,85,Graphics.LEFT|Graphics.TOP);
            }else if(scoreP1<scoreP2){
                graphics.drawString("You lose",50,90,Graphics.LEFT|Graphics.TOP);
            }else{
                graphics.drawString("Tied",45,85,Graphics.LEFT|Graphics.TOP);
            }
            graphics.setColor(0,0,0);
            if(mainClass.soundEnabled){
                mainClass.playSound(2);
            }
        }

        // The table is drawn only while the level runs and no animation holds the screen.
        if(!levelEnded && !gameOver && !animatePause) {

            if(tableCards.size()!=0){
                graphics.drawImage(card01Image, 70, 20, Graphics.LEFT | Graphics.TOP);
            }

            if(!aiTurn){
                // The mobile's revealed cards after the player's doubt; the early return keeps the
                // hand and menu from being drawn over them.
                if(playViewFlag){
                    graphics.setColor(0,0,0);
                    graphics.drawString("Ok",17,204,Graphics.TOP|Graphics.LEFT);
                    graphics.drawImage(blueCardBorder, 3, 118, Graphics.LEFT | Graphics.TOP);
                    graphics.setColor(0,0,0);
                    drawCardPile(graphics, playedCards);
                    graphics.drawString("Mobile",125,138,Graphics.LEFT|Graphics.TOP);
                    graphics.drawString("Cards ",125,153,Graphics.LEFT|Graphics.TOP);
                    return;
                }
                // Soft key labels for the plain hand view only.
                if(!showHud && !cardSelected && !showRankChart){
                    graphics.setColor(0,0,0);
                    graphics.drawString("Pick",10,218,Graphics.BOTTOM|Graphics.LEFT);
                    graphics.drawString("Options",170,218,Graphics.BOTTOM|Graphics.RIGHT);
                }
                // drawPickPile must run before drawMenuCursor, because it sets visibleCardCount,
                // which the cursor uses.
                drawPickPile(graphics);

                drawMenuCursor(graphics);

                // Options menu over the hand; item 1 reads Pass with no cards selected and Show
                // otherwise, matching what Ok does.
                if(showHud){
                    graphics.setColor(0,0,0);
                    graphics.drawString("Ok",17,218,Graphics.BOTTOM|Graphics.LEFT);
                    graphics.drawImage(optionsImage, 94, 105, Graphics.LEFT | Graphics.TOP);
                    graphics.setColor(0,0,0);
                    graphics.drawString("Show All",105,107,Graphics.LEFT|Graphics.TOP);
                    if(selectedCardCount==0){
                        graphics.drawString("Pass",105,127,Graphics.LEFT|Graphics.TOP);
                    } else {
                        graphics.drawString("Show",105,127,Graphics.LEFT|Graphics.TOP);
                    }
                    graphics.drawString("Doubt",105,147,Graphics.LEFT|Graphics.TOP);
                    graphics.drawString("Pause",105,167,Graphics.LEFT|Graphics.TOP);
                    graphics.drawString("Cancel",105,187,Graphics.LEFT|Graphics.TOP);
                    drawMenuCursor(graphics);
                }

                // Declare mode: the selected cards grouped by rank on the left, with the card
                // count and a preview card of currentRank on the right.
                if(cardSelected && !showHud){
                    graphics.setColor(0,0,0);
                    graphics.drawString("Ok",17,204,Graphics.TOP|Graphics.LEFT);
                    graphics.drawString("Back",160,204,Graphics.TOP|Graphics.RIGHT);
                    graphics.drawImage(blueCardBorder, 3, 118, Graphics.LEFT | Graphics.TOP);
                    graphics.setColor(0,0,0);
                    graphics.drawLine(110, 116, 110, 190);
                    graphics.drawRect(113,140,13,20);
                    graphics.setColor(255,255,255);
                    graphics.fillRect(114,141,12,19);
                    graphics.setColor(0,0,0);
                    graphics.setFont(Font.getFont(Font.FACE_SYSTEM,
                            Font.STYLE_BOLD,
                            Font.SIZE_SMALL));
                    graphics.drawString(""+selectedCardCount,116,146,Graphics.LEFT |Graphics.TOP);
                    drawRankPreview(graphics, currentRank);
                    drawCardPile(graphics, player1SelectedCards);
                }
                if(showRankChart){
                    drawRankChart(graphics);
                    return;
                }
            } else if(aiTurn){
                // The mobile's turn view. With aiChecked false this paint is the mobile's doubt
                // step; with it true, the paint reveals the player's cards after a doubt, shows
                // the mobile's move, or makes the move with playTurn when neither is pending.
                recountRanks();
                graphics.setColor(0,0,0);
                graphics.drawString("Ok",17,204,Graphics.TOP|Graphics.LEFT);
                graphics.drawImage(blueCardBorder, 3, 118, Graphics.LEFT | Graphics.TOP);
                if(!aiChecked){
                    //the mobile decides whether to doubt the player's last play
                    playerLied = false;
                    doubtShown = false;
                    // A pending player pass counts the mobile's turn as one step.
                    if(playerPassPending){
                        playerPassSteps++;
                    }

                    if(playerPassSteps==2) {
                        playerPassPending = false;
                    }

                    // Only an actual play can be doubted. checkDoubt decides; on a doubt the pile
                    // goes to the player if the play was a lie, and otherwise to the mobile, which
                    // then gives the player the lead.
                    if(playedCards.size()!=0){
                        checkDoubt();
                        if(playerLied || aiDoubts){
                            graphics.setColor(0,0,0);
                            graphics.drawString(" Doubt?",13,132,Graphics.LEFT|Graphics.TOP);
                            graphics.drawString(" Show your cards! ",20,152,Graphics.LEFT|Graphics.TOP);
                            doubtShown = true;
                            returnCards(playerLied);
                            if(!playerLied){
                                playerLeads = true;
                            }
                        }
                        recountRanks();
                    }
                    // With no doubt to reveal, the doubt step is marked done and another paint is
                    // requested, and that paint makes the mobile's move.
                    if(playedCards.size()==0 || !doubtShown){
                        aiChecked = true;
                        repaint();
                        return;
                    }
                } else {
                    if(doubtShown){
                        graphics.setColor(0,0,0);
                        graphics.drawString("Your",130,138,Graphics.LEFT|Graphics.TOP);
                        graphics.drawString("Cards",126,153,Graphics.LEFT|Graphics.TOP);
                        drawCardPile(graphics, playedCards);
                        return;
                    }
                    // The mobile's move stays on screen until Ok; a pass shows neither count nor
                    // card.
                    if(aiMoveShown){
                        graphics.setColor(0,0,0);
                        graphics.setFont(Font.getFont(Font.FACE_SYSTEM,
                                Font.STYLE_BOLD,
                                Font.SIZE_SMALL));
                        graphics.drawString("Mobile  say's",8,144,Graphics.LEFT|Graphics.TOP);
                        if(mobPassed){
                            graphics.drawString(" Pass ",105,144,Graphics.LEFT|Graphics.TOP);
                            return;
                        }
                        // Only the first paint of a shown play starts stage 31, a card back moving
                        // from the mobile's side to the centre.
                        if(aiAnimPending){
                            animationThread = new Thread(this);
                            animatePause = true;
                            animationStage = 31;
                            animationThread.start();
                            aiAnimPending = false;
                        }
                        graphics.drawRect(113,140,13,20);
                        graphics.setColor(255,255,255);
                        graphics.fillRect(114,141,12,19);
                        graphics.setColor(0,0,0);
                        graphics.drawString(""+aiCardCount,116,146,Graphics.LEFT |Graphics.TOP);
                        drawRankPreview(graphics, aiCurrentRank);
                        return;
                    }
                    // playTurn sets aiMoveShown and repaints, so the next paint lands in the
                    // branch above.
                    playTurn();
                }
            }
        }

    }

    /**
     * Draws one large card for a claimed rank in the panel at the right, always with the suit 1
     * pictures and red labels, since only the rank is shown. A rank outside 1 to 13 throws on the
     * label arrays, the error is ignored and the labels stay undrawn.
     */
    public final void drawRankPreview(Graphics graphics, byte rank){

        graphics.drawRect(128,120,42,70);
        graphics.setColor(255,255,255);
        graphics.fillRect(129,121,41,69);
        graphics.setColor(0,0,0);
        try{
            switch(rank){
                case 11:
                graphics.drawImage(jackImage, 139, 142, Graphics.LEFT|Graphics.TOP);
                break;
                case 12:
                graphics.drawImage(queenImage, 139, 142, Graphics.LEFT|Graphics.TOP);
                break;
                case 13:
                graphics.drawImage(kingImage, 139, 142, Graphics.LEFT|Graphics.TOP);
                break;
                default:
                graphics.drawImage(centreImages[0], 140, 142, Graphics.LEFT|Graphics.TOP);
                break;
            }
            graphics.drawImage(suitImages[0], 130, 136, Graphics.LEFT|Graphics.TOP);
            graphics.drawImage(suitImagesR[0], 158, 164, Graphics.LEFT|Graphics.TOP);
            graphics.drawImage(redCards[rank-1], 130, 121, Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(redCardsR[rank-1], 170, 176, Graphics.RIGHT | Graphics.TOP);
        } catch(Exception e){
        }
    }

    /**
     * Draws the blue cursor. Over the hand it frames the card at selectedCardIndex, 15 pixels wide
     * on a strip and 45 on the last, full card; in the menu it fills the bar at row menuSelection
     * and redraws that item in white.
     */
    public final void drawMenuCursor(Graphics graphics){
        int cursorWidth = 15;
        graphics.setColor(0,0,255);
        if(!showHud){
            //after a card was taken out of the hand the cursor moves back one place
            if(cardJustPicked && selectedCardIndex!=0 && pickCards.size()<=9){
                // Below 9 cards the window does not scroll, so stepping back keeps the cursor
                // inside the shorter hand; for example 5 cards with the cursor at 4 become 4 cards
                // with it at 3.
                selectedCardIndex--;
            }
            if(pickCards.size()!=0){
               if(selectedCardIndex==visibleCardCount-1) {
                   cursorWidth = 45;
               }
               // The x position follows drawPickPile's layout, where strip i starts at 4+i*15.
               graphics.drawRect(4+selectedCardIndex*15,118,cursorWidth,75);
               graphics.drawRect(5+selectedCardIndex*15,119,cursorWidth-2,73);
            }
        }else if(showHud){
            graphics.setColor(0,0,255);
            // Rows are 20 pixels apart from y 107, the same spacing as the item labels drawn in
            // paint.
            graphics.drawRect(94,107+menuSelection*20,80,17);
            graphics.fillRect(94,107+menuSelection*20,80,17);
            graphics.setColor(255,255,255);
            switch(menuSelection){
                case 0:
                graphics.drawString("Show All",105,107,Graphics.LEFT|Graphics.TOP);
                break;
                case 1:
                if(selectedCardCount==0) {
                    graphics.drawString("Pass",105,127,Graphics.LEFT|Graphics.TOP);
                }else {
                    graphics.drawString("Show",105,127,Graphics.LEFT|Graphics.TOP);
                }
                break;
                case 2:
                if(canDoubt && !doubtDisabled) {
                    graphics.drawString("Doubt",105,147,Graphics.LEFT|Graphics.TOP);
                } else {
                    graphics.setColor(0,0,255);
                    graphics.fillRect(94,147,80,17);
                    graphics.setColor(255,255,255);
                    graphics.drawString("Doubt",105,147,Graphics.LEFT|Graphics.TOP);
                }
                break;
                case 3:
                graphics.drawString("Pause",105,167,Graphics.LEFT|Graphics.TOP);
                break;
                case 4:
                graphics.drawString("Cancel",105,187,Graphics.LEFT|Graphics.TOP);
                break;
                default:break;
            }
        }
        // Cleared on every draw, so the step back happens once per pick.
        cardJustPicked = false;
    }

    /**
     * Moves the card under the cursor from the hand to the selection, at index window start plus
     * cursor. Doubt turns off once a card is picked, and cardJustPicked lets the next cursor draw
     * adjust for the shorter hand.
     */
    public final void pickCard(){
        byte handIndex = (byte)(topCardIndex+selectedCardIndex);
        player1SelectedCards.addElement(pickCards.elementAt(handIndex));
        pickCards.removeElementAt(handIndex);
        selectedCardCount++;
        doubtDisabled = true;
        cardJustPicked = true;
    }

    /**
    the cards on the table go to the player when flag is set, else to the mobile
    */
    public final void returnCards(boolean flag){
        // Every table card moves to the chosen hand and the pile empties, and when the mobile
        // takes it doubt is switched off. Both branches then recount, sort the player's hand again
        // and reset choiceCounter, so the next play opens a round.
        if(flag){
            for(byte k=0; k<tableCards.size(); k++){
                pickCards.addElement(String.valueOf(tableCards.elementAt(k)));
            }
            tableCards.removeAllElements();
        } else {
            for(byte j=0; j<tableCards.size(); j++){
                player2Cards.addElement(String.valueOf(tableCards.elementAt(j)));
            }
            tableCards.removeAllElements();
            doubtDisabled = true;
        }
        recountRanks();
        sortPickPile();
        choiceCounter = 1;
    }

    /**
     * Shows how many cards of each rank the player holds: a 4 by 3 grid of boxes for ace to queen,
     * filled left to right and top to bottom, plus a thirteenth box for king at the bottom right.
     * Counts are drawn in black at each box's top left and rank labels in red at its bottom right.
     */
    public final void drawRankChart(Graphics graphics){
        byte cardID = 0;
        byte rank = 1;
        graphics.drawImage(showAllImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        graphics.setColor(0,0,0);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM,
                Font.STYLE_BOLD,
                Font.SIZE_SMALL));
        graphics.drawString("Ok", 9, 208, Graphics.LEFT|Graphics.TOP);
        // cardID walks ranks 0 to 11 in step with the grid, so row i, column k shows rank i*4+k+1;
        // the queen, for example, sits at row 2, column 3.
        for(byte i=0; i<3; i++){
            for(byte k=0; k<4; k++){
                graphics.drawRect(5+k*42,5+i*50,37,42);
                graphics.drawString(""+playerRankCount[cardID],10+k*42,10+i*50,Graphics.LEFT|Graphics.TOP);
                cardID++;
            }
        }
        graphics.drawRect(131,155,37,42);
        graphics.drawString(""+playerRankCount[12],135,160,Graphics.LEFT|Graphics.TOP);
        graphics.setColor(255,0,0);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM,
                Font.STYLE_BOLD,
                Font.SIZE_SMALL));
        for(byte i=0; i<3; i++){
            for(byte k=0; k<4; k++){
                if(rank==1){
                    graphics.drawString("A",37+k*42,44+i*50,Graphics.BOTTOM|Graphics.RIGHT);
                }else if(rank==11){
                    graphics.drawString("J",37+k*42,44+i*50,Graphics.BOTTOM|Graphics.RIGHT);
                }else if(rank==12){
                    graphics.drawString("Q",37+k*42,44+i*50,Graphics.BOTTOM|Graphics.RIGHT);
                }else{
                    graphics.drawString(""+rank,37+k*42,44+i*50,Graphics.BOTTOM|Graphics.RIGHT);
                }
                rank++;
            }
        }
        graphics.drawString("K",163,194,Graphics.BOTTOM|Graphics.RIGHT);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM,
                Font.STYLE_PLAIN,
                Font.SIZE_SMALL));
    }

    /**
     * Sums a list of cards by rank for the reveal and declare views: one 22 by 30 box per distinct
     * rank, four to a row with a second row from the fifth, each labelled with its count and red
     * rank label in ascending rank order. For example 105, 205 and 309 give two boxes, 2 fives and
     * 1 nine.
     */
    public final void drawCardPile(final Graphics graphics, final Vector cardList){
        byte rank, distinct = 0;
        graphics.setColor(0, 0, 0);

        byte[] pileRankCount = new byte[13];
        for(byte r = 0; r<13; r++){
            pileRankCount[r] = 0;
        }

        // rank-1 indexes the counts, and distinct goes up only when a rank is seen for the first
        // time.
        for(byte j=0; j<cardList.size(); j++){
            rank = (byte)(Integer.parseInt(cardList.elementAt(j).toString())%100);

            if(pileRankCount[rank-1]==0){
                ++distinct;
            }

            pileRankCount[rank-1] = (byte)(pileRankCount[rank-1]+1);
        }

        byte x1 = 7;
        byte x2 = 7;
        byte count = 0;

        for(byte i=0; i<distinct; i++){
            if(count<4){
                graphics.drawRect(x1, 121, 22, 30);
                x1+=26;
            } else {
                graphics.drawRect(x2, 155, 22, 30);
                x2+=26;
            }
            count++;
        }

        byte posX = 6;
        int posY = 120;
        byte lastGroup = -1;

        // Each outer pass takes the lowest rank still counted, draws it and zeroes its count, so
        // the next pass finds the next rank.
        for(byte k=0; k<distinct; k++){
            for(byte r = 0; r<13; r++){
                if(pileRankCount[r]!=0){
                    // lastGroup is the index of the last group drawn, -1 before the first. At the
                    // fifth group it is 3, and the labels move to the second row.
                    if(lastGroup==3 && k>3){
                        posX = 6;
                        posY = 155;
                    }

                    try {
                        graphics.drawString(""+pileRankCount[r], posX+3, posY+3, Graphics.LEFT|Graphics.TOP);
                        graphics.drawImage(redCards[r], posX+22, posY+30, Graphics.RIGHT | Graphics.BOTTOM);
                    } catch(Exception e){}

                    pileRankCount[r] = 0;
                    lastGroup++;
                    posX+=26;
                    break;
                }
            }
        }
    }

    /**
     * Animation loop on its own thread. The first five passes each request a repaint of the top
     * 114 pixels and wait up to 70 ms, and each paint advances one drawAnimation frame. The last
     * pass turns animatePause off, sets animationThread to null and repaints everything.
     */
    public final void run(){
        final Thread currentThread = Thread.currentThread();

        backAnimationFrames = 5;
        while(backAnimationFrames>=0 || animationThread==currentThread){
            if(backAnimationFrames==0){
                try {
                    // wait is called while holding this object's monitor, as Object.wait requires;
                    // the notifyAll in showNotify can end a wait early.
                    synchronized(this){
                        wait(10);
                    }
                    animatePause = false;
                } catch (InterruptedException ie){}

                animatePause = false;
                animationThread = null;
                repaint();
            } else {
                try {
                    synchronized(this){
                        // A doubt started from the menu starts the thread without setting
                        // animatePause, so this branch also redraws the hand area and then sets
                        // animatePause so that the frames draw.
                        if(playViewFlag){
                            repaint(0, 115, 176, 88);
                            wait(4);
                            animatePause = true;
                        }
                        repaint(0, 0, 176, 114);
                        wait(70);
                    }
                } catch(InterruptedException ie){}
            }
            backAnimationFrames--;
        }
    }
    
    /**
     * Decides whether the mobile doubts the player's last play and, if so, whether it was a lie.
     * chooseStrategy may set aiDoubts by chance, and the count test below adds a doubt when the
     * claim exceeds what the mobile thinks possible. On a doubt the played cards are checked
     * against declaredRank, and the first mismatch sets playerLied.
     */
    public final void checkDoubt(){
        aiDoubts = false;
        chooseStrategy(choiceCounter);
        playerLied = false;
        // choiceCounter has already been advanced by chooseStrategy, so a value of 2 or less means
        // the first decision after a reset; later decisions of the round reuse these counts.
        if(choiceCounter<=2){
            for(byte k=0; k<13; k++){
                eachRankCount[k] = 0;
            }
            for(byte n=0; n<player2Cards.size(); n++){
                int rank = Integer.parseInt(player2Cards.elementAt(n).toString())%100;
                eachRankCount[rank-1] = (byte)(eachRankCount[rank-1]+1);
            }
        }
        /**
        the more cards of the declared rank the mobile holds, the fewer the player can have
        */
        if(currentLevel==1){
            // For example, at level 1 with 2 of the rank in the mobile's hand, a claim of 3
            // exceeds 4-2 and is doubted. Levels 2 to 4 add level+1 to the limit and level 5 adds
            // 4.
            if(declaredCount>aiAttemptLimit-eachRankCount[declaredRank-1]){
                aiDoubts = true;
            }
        } else if(currentLevel!=5){
            if(declaredCount>aiAttemptLimit+currentLevel+1-eachRankCount[declaredRank-1]){
                aiDoubts = true;
            }
        } else if(declaredCount>aiAttemptLimit+4-eachRankCount[declaredRank-1]){
            aiDoubts = true;
        }

        if(aiDoubts){
            // The first declaredCount cards are the whole play, because playedCards holds only the
            // player's last play.
            for(byte k=0; k<declaredCount; k++){
                byte cardRank = (byte)Integer.parseInt(String.valueOf(playedCards.elementAt(k)).substring(1));
                if(declaredRank != cardRank){
                    playerLied = true;
                    return;
                }
                playerLied = false;
            }
        }
    }

    /**
     * Makes the mobile's move after its doubt step; if it doubted an honest play it loses the
     * move. Otherwise it opens a round with its most held rank or follows the player's claim, then
     * plays real cards, bluffs with its least held ranks, or passes, as the roll and
     * chooseStrategy decide.
     */
    public final void playTurn(){
        playedCards.removeAllElements();
        doubtDisabled = false;
        aiMoveShown = true;
        pickTurnJustPassed = false;

        int randNo;
        // randNo lies in 0 to 999 and sets the odds below; for example randNo<400 is 40%.
        if((randNo = random.nextInt()%1000)<0) {
            randNo*=-1;
        }

        if(!playerLied && aiDoubts){
            //the mobile doubted wrongly and loses its turn
            aiTurn = false;
            canDoubt = true;
            aiChecked = false;
            doubtShown = false;
            doubtDisabled = true;
            aiMoveShown = false;
            playerLied = false;
            aiDoubts = false;
        } else {

            // Both sides passed, so the pile is discarded and a new round opens below.
            if(playerPassPending && aiPassPending){
                tableCards.removeAllElements();
                System.gc();
            }

            // A round opens after both sides pass, after a caught lie, at choiceCounter 1 or after
            // the player's wrong doubt, and the mobile then claims the rank it holds most.
            // Otherwise it follows the player's claim; after a player pass declaredRank is 0 and
            // the previous aiCurrentRank stays.
            if((playerPassPending && aiPassPending) || playerLied || choiceCounter==1 || wrongDoubt){
                computeRankOrder();
                aiCurrentRank = dominantRank;
                choiceCounter = 1;
                wrongDoubt = false;
            } else if(declaredRank!=0){
                aiCurrentRank = declaredRank;
            }
            currentRank = aiCurrentRank;
            if(aiPassPending){
                aiPassSteps++;
            }

            if(aiPassSteps==2){
                aiPassPending = false;
            }

            // Called again to set aiAggressive for this play; it also advances choiceCounter.
            chooseStrategy(choiceCounter);
            // When every card the mobile holds is of the claimed rank it plays all of them, which
            // empties its hand; allSameRank is also true for an empty hand.
            if(allSameRank(aiCurrentRank)){
                aiCardCount = rankCardCount[aiCurrentRank-1];

                for(byte i = 0; i<aiCardCount; i++){
                    playRank(aiCurrentRank);
                }
            }
            else if(rankCardCount[aiCurrentRank-1]>=1){
                if(randNo<400){
                    aiCardCount = 1;
                } else if(rankCardCount[aiCurrentRank-1]==3){
                    if(randNo<700){
                        aiCardCount = 2;
                    } else {
                        aiCardCount = 3;
                    }
                } else {
                    aiCardCount = rankCardCount[aiCurrentRank-1];
                }

                for(byte k=0; k<aiCardCount; k++){
                    // aiAggressive comes from chooseStrategy. When false, each card is a bluff
                    // from the least-held rank, or the second least when that is the announced
                    // rank. With no second rank the play stops after k cards.
                    if(aiAggressive){
                        playRank(aiCurrentRank);
                    } else {
                        //bluff with the rank the mobile holds least of
                        computeRankOrder();
                        if(smallRank==aiCurrentRank){
                            if(secSmallRank==0){
                                aiCardCount = k;
                                break;
                            }
                            smallRank = secSmallRank;
                        }

                        playRank(smallRank);
                    }
                }
            } else {
                // Holding none of the rank, it bluffs one card of its least held rank when it was
                // dealt that rank and rolls below 200, or when the player has one card left and a
                // pass pending; otherwise it passes.
                computeRankOrder();
                if(aiRankCount[aiCurrentRank-1]!=0 && randNo<200){
                    playRank(smallRank);
                    aiCardCount = 1;
                } else if(pickCards.size()==1 && playerPassPending){
                    playRank(smallRank);
                    aiCardCount = 1;
                } else {
                    // aiPassPending with aiPassSteps 0 marks the mobile's pass. Together with
                    // playerPassPending it makes the next play discard the table.
                    aiPassPending = true;
                    doubtDisabled = true;
                    currentRank = 1;
                    aiPassSteps = 0;
                    mobPassed = true;
                }
            }
        }

        // A pass leaves no mobile play to show or doubt, and aiCurrentRank 0 makes the player's
        // next claim follow aiLastRankStored.
        if(mobPassed){
            playedCards.removeAllElements();
            pickTurnJustPassed = true;
            aiCurrentRank = 0;
        }
        // serviceRepaints paints the move at once; playTurn itself runs inside paint.
        repaint();
        serviceRepaints();
    }

    /**
     * Sets aiDoubts and aiAggressive for this decision, then counts it in choiceCounter. The first
     * matching condition wins, except that an empty player hand always sets aiDoubts. Odds move
     * with choiceCounter; for example 300+20*3 = 360 gives 36% on the third decision.
     */
    public final void chooseStrategy(byte turn){
        // aiAggressive starts as true, and only branches that also set aiDoubts make it false.
        aiAggressive = true;
        //random no. ranging 0 to 999
        int randNo;
        if((randNo = random.nextInt()%1000)<0){
            randNo *= -1;
        }
        final int pickCount = pickCards.size();
        final int totCards = player2Cards.size();
        // The mobile is nearly out of cards and the player is far behind: it checks the actual
        // played cards and doubts when one differs from the claim.
        if(totCards<6 && pickCount>10 && playedCards.size()!=0){
            for(byte c=0; c<declaredCount; c++){
                byte trueCard = (byte)Integer.parseInt(String.valueOf(playedCards.elementAt(c)).substring(1));
                if(declaredRank!=trueCard){
                    aiDoubts = true;
                    break;
                }
                aiDoubts = false;
            }
        } else if(randNo<300+choiceCounter*20 && declaredRank!=0 && rankCardCount[declaredRank-1]==0){
            aiDoubts = true;
        } else if(totCards-pickCount>15+(currentLevel-1)*2){
            if(randNo<300+choiceCounter*40){
                aiDoubts = true;
                aiAggressive = false;
            }
        } else if(pickCount-totCards>15+(currentLevel-1)*2){
            if(randNo<300-choiceCounter*20){
                aiDoubts = true;
                aiAggressive = false;
            }
        } else if(pickCount>8){
            switch(turn){
                case 1:
                case 2:
                case 5:
                case 6:if(randNo<350){
                    aiDoubts = true;
                    aiAggressive = false;
                }
                break;
                case 3:
                case 4: if(randNo<200){
                    aiDoubts = true;
                    aiAggressive = false;
                }
                break;
                case 7:
                case 8: if(randNo<200){
                    aiDoubts = true;
                    aiAggressive = false;
                }
                break;
                case 9:
                case 10:if(currentLevel>4){
                    if(randNo<100){
                        aiDoubts = true;
                        aiAggressive = false;
                    }
                } else {
                    aiDoubts = true;
                    aiAggressive = true;
                }
                break;
                case 11:
                case 12:if(randNo<50){
                    aiDoubts = true;
                    aiAggressive = true;
                }
                break;
                case 13:
                case 14:aiDoubts = true;
                aiAggressive = true;
                break;
                default:break;
            }
        } else if(pickCount>=1 && pickCount<=8){
            if(pickCount-totCards>10){
                if(randNo<300-choiceCounter*10){
                    aiDoubts = true;
                    aiAggressive = false;
                }
            }
            else if(totCards-pickCount>10){
                if(randNo<300+choiceCounter*40){
                    aiDoubts = true;
                    aiAggressive = false;
                }
            } else if(randNo<300){
                aiDoubts = true;
                aiAggressive = false;
            }
        }
        // A player with no cards left is always doubted, whichever branch ran.
        if(pickCount==0){
            aiDoubts = true;
        }
        choiceCounter++;
    }

    /**
    finds the mobile's most held rank and its two least held ranks
    */
    public final void computeRankOrder(){
        // The most held rank comes from a scan that keeps the first of equal maxima, so ties go to
        // the lower rank. Then it finds the least held rank among those held at all, and the least
        // held rank other than that one. Example: counts of ace 3, five 1, nine 1 and king 4 give
        // dominantRank 13, smallRank 5 and secSmallRank 9.
        byte largest,smallest,secondSmallest;
        dominantRank = 1;
        smallRank = 0;
        secSmallRank = 0;
        recountRanks();
        // Slot 0 holds the start value that both minimum searches compare against, and slots 1 to
        // 13 hold the counts, so a slot index is its rank.
        rankTable[0]=9;
        for(byte i=0; i<13; i++){
            rankTable[i+1]=rankCardCount[i];
        }
        largest=rankTable[1];
        dominantRank=1;
        for(byte i=2;i<14;i++){
            if(largest<rankTable[i]){
                largest = rankTable[i];
                dominantRank=i;
            }
        }
        smallest= rankTable[0];
        for(byte i=1;i<14;i++){
            if(rankTable[i]!=0 && smallest > rankTable[i]){
                smallest = rankTable[i];
                smallRank=i;
            }
        }
        secondSmallest = rankTable[0];
        for(byte i=1;i<14;i++){
            if(rankTable[i]!=0 && i!=smallRank && secondSmallest > rankTable[i]){
                secondSmallest = rankTable[i];
                secSmallRank=i;
            }
        }
    }

    //true when every card of player2 has the given rank
    public final boolean allSameRank(byte aiCurrent){
        boolean sameRank = true;
        for(byte m=0; m<player2Cards.size(); m++){
            // Compares the rank part of each code, so 412 gives 12; the first card of another rank
            // ends the scan.
            if(aiCurrent!=(byte)Integer.parseInt(String.valueOf(player2Cards.elementAt(m)).substring(1))){
                sameRank = false;
                break;
            }
        }
        return sameRank;
    }
    /**
    plays one card of the given rank from player2, whatever its suit
    */
    public final void playRank(final byte rank){

        // Card codes are suit*100+rank, so the rank is padded to two digits. Rank 5 looks for 105,
        // 205, 305 and then 405, and plays the first one held. If the mobile holds none, nothing
        // is played, though the counts are still rebuilt.
        String strPrefix;
        if(rank<=9){
            strPrefix = "0"+rank;
        } else {
            strPrefix = String.valueOf(rank);
        }

        if(player2Cards.contains("1"+strPrefix)){
            playedCards.addElement("1"+strPrefix);
            tableCards.addElement("1"+strPrefix);
            player2Cards.removeElement("1"+strPrefix);
        }else if(player2Cards.contains("2"+strPrefix)){
            playedCards.addElement("2"+strPrefix);
            tableCards.addElement("2"+strPrefix);
            player2Cards.removeElement("2"+strPrefix);
        }else if(player2Cards.contains("3"+strPrefix)){
            playedCards.addElement("3"+strPrefix);
            tableCards.addElement("3"+strPrefix);
            player2Cards.removeElement("3"+strPrefix);
        }else if(player2Cards.contains("4"+strPrefix)){
            playedCards.addElement("4"+strPrefix);
            tableCards.addElement("4"+strPrefix);
            player2Cards.removeElement("4"+strPrefix);
        }
        recountRanks();
    }

    /**
     * Clears the hands, the pile and all turn state for a fresh deal; scores and currentLevel are
     * left to the caller. aiAnimPending starts true so the mobile's first shown play animates.
     */
    public final void resetGame() {
        pickCards.removeAllElements();
        player2Cards.removeAllElements();
        player1SelectedCards.removeAllElements();
        playedCards.removeAllElements();
        tableCards.removeAllElements();

        canDoubt       = false;
        showHud        = false;
        showRankChart  = false;
        cardSelected   = false;
        playerLeads    = false;
        turnAccepted   = false;
        doubtDisabled  = false;
        playViewFlag   = false;
        playerPassPending   = false;
        passFlag       = false;
        aiTurn       = false;
        wrongDoubt     = false;
        playerLied     = false;
        doubtShown     = false;
        aiDoubts       = false;
        aiChecked      = false;
        aiMoveShown    = false;
        aiPassPending  = false;
        mobPassed      = false;
        pickTurnJustPassed = false;
        aiAggressive   = true;
        levelEnded     = false;
        aiAnimPending  = true;

        topCardIndex       = 0;
        selectedCardIndex  = 0;
        playerPassSteps         = 0;
        aiPassSteps         = 0;
        menuSelection      = 0;
        selectedCardCount  = 0;
        currentRank        = 1;
        choiceCounter      = 1;
        declaredCount      = 0;
        declaredRank       = 0;
        aiCurrentRank      = 0;
        aiLastRankStored   = 0;
    }

    /**
     * Restores a saved game when mainClass.resumeGame is set, clearing that flag so the restore
     * happens once; otherwise it starts the given level with zero scores and a new deal. The
     * layout matches saveState: flags in bytes 0 to 19, counters in 21 to 32, scores in thousands
     * at 33 and 34, level state up to 38, five list sizes at 41 to 45 and the cards from 46.
     */
    public final void loadState(int level) {
        if(mainClass.resumeGame) {
            mainClass.resumeGame = false;
            byte[] stateData = mainClass.readRecord(5);

            canDoubt           = (stateData[0]==1)?true:false;
            showHud            = (stateData[1]==1)?true:false;
            showRankChart      = (stateData[2]==1)?true:false;
            cardSelected       = (stateData[3]==1)?true:false;
            playerLeads        = (stateData[4]==1)?true:false;
            turnAccepted       = (stateData[5]==1)?true:false;
            doubtDisabled      = (stateData[6]==1)?true:false;
            playViewFlag       = (stateData[7]==1)?true:false;
            playerPassPending       = (stateData[8]==1)?true:false;
            passFlag           = (stateData[9]==1)?true:false;
            aiTurn           = (stateData[10]==1)?true:false;
            wrongDoubt         = (stateData[11]==1)?true:false;
            playerLied         = (stateData[12]==1)?true:false;
            doubtShown         = (stateData[13]==1)?true:false;
            aiDoubts           = (stateData[14]==1)?true:false;
            aiChecked          = (stateData[15]==1)?true:false;
            aiMoveShown        = (stateData[16]==1)?true:false;
            aiPassPending      = (stateData[17]==1)?true:false;
            mobPassed          = (stateData[18]==1)?true:false;
            aiAggressive       = (stateData[19]==1)?true:false;
            topCardIndex       = stateData[21];
            selectedCardIndex  = stateData[22];
            playerPassSteps         = stateData[23];
            aiPassSteps         = stateData[24];
            menuSelection      = stateData[25];
            selectedCardCount  = stateData[26];
            currentRank        = stateData[27];
            choiceCounter      = stateData[28];
            declaredCount      = stateData[29];
            declaredRank       = stateData[30];
            aiCurrentRank      = stateData[31];
            aiLastRankStored   = stateData[32];
            // Scores are stored in thousands, and this class changes them only in steps of 5000,
            // so 10000, for example, is saved as 10 and restored exactly.
            scoreP1 = stateData[33]* 1000;
            scoreP2 = stateData[34]* 1000;
            levelEnded         = (stateData[35]==1)?true:false;
            gameOver           = (stateData[36]==1)?true:false;
            currentLevel       = stateData[37];
            pickTurnJustPassed = (stateData[38]==1)?true:false;

            //the cards follow as suit and rank byte pairs
            int index = 46;

            // Lists are read in saveState's order: hand, mobile hand, pile, last play and
            // selection, each as suit and rank byte pairs counted by its size in bytes 41 to 45;
            // bytes 3 and 12, for example, rebuild card 312.
            for(short counter=0; counter<stateData[41]; counter++){
                byte suit = stateData[index++];
                byte rank = stateData[index++];
                String strCardID = String.valueOf(suit*100+rank);
                pickCards.addElement(strCardID);
            }
            for(short counter=0; counter<stateData[42]; counter++){
                byte suit = stateData[index++];
                byte rank = stateData[index++];
                String strCardID = String.valueOf(suit*100+rank);
                player2Cards.addElement(strCardID);
            }
            for(short counter=0; counter<stateData[43]; counter++){
                byte suit = stateData[index++];
                byte rank = stateData[index++];
                String strCardID = String.valueOf(suit*100+rank);
                tableCards.addElement(strCardID);
            }
            for(short counter=0; counter<stateData[44]; counter++){
                byte suit = stateData[index++];
                byte rank = stateData[index++];
                String strCardID = String.valueOf(suit*100+rank);
                playedCards.addElement(strCardID);
            }
            for(short counter=0; counter<stateData[45]; counter++){
                byte suit = stateData[index++];
                byte rank = stateData[index++];
                String strCardID = String.valueOf(suit*100+rank);
                player1SelectedCards.addElement(strCardID);
            }
        }else{
            currentLevel=(byte)level;
            scoreP1 = 0;
            scoreP2=0;
            resetGame();
            dealCards();
        }
    }

    /**
     * Encodes the whole game into a byte array: a 50-byte header followed by two bytes per card.
     * The five card lists are emptied afterwards, so the canvas holds no cards until loadState
     * fills them again.
     */
    public final byte[] saveState(){
        byte[] stateData = new byte[(pickCards.size()+player2Cards.size()+tableCards.size()+
                playedCards.size()+player1SelectedCards.size())*2+50];

        stateData[0] = (byte) (canDoubt?1:0);
        stateData[1] = (byte) (showHud?1:0);
        stateData[2] = (byte) (showRankChart?1:0);
        stateData[3] = (byte) (cardSelected?1:0);
        stateData[4] = (byte) (playerLeads?1:0);
        stateData[5] = (byte) (turnAccepted?1:0);
        stateData[6] = (byte) (doubtDisabled?1:0);
        stateData[7] = (byte) (playViewFlag?1:0);
        stateData[8] = (byte) (playerPassPending?1:0);
        stateData[9] = (byte) (passFlag?1:0);
        stateData[10] = (byte) (aiTurn?1:0);
        stateData[11] = (byte) (wrongDoubt?1:0);
        stateData[12] = (byte) (playerLied?1:0);
        stateData[13] = (byte) (doubtShown?1:0);
        stateData[14] = (byte) (aiDoubts?1:0);
        stateData[15] = (byte) (aiChecked?1:0);
        stateData[16] = (byte) (aiMoveShown?1:0);
        stateData[17] = (byte) (aiPassPending?1:0);
        stateData[18] = (byte) (mobPassed?1:0);
        stateData[19] = (byte) (aiAggressive?1:0);
        stateData[20] = (byte) (canDoubt?1:0);
        stateData[21] = topCardIndex;
        stateData[22] = selectedCardIndex;
        stateData[23] = playerPassSteps;
        stateData[24] = aiPassSteps;
        stateData[25] = menuSelection;
        stateData[26] = selectedCardCount;
        stateData[27] = currentRank;
        stateData[28] = choiceCounter;
        stateData[29] = declaredCount;
        stateData[30] = declaredRank;
        stateData[31] = aiCurrentRank;
        stateData[32] = aiLastRankStored;
        stateData[33] = (byte) (scoreP1/ 1000);
        stateData[34] = (byte) (scoreP2/ 1000);
        stateData[35] = (byte) (levelEnded?1:0);
        stateData[36] = (byte) (gameOver?1:0);
        stateData[37] = currentLevel;
        stateData[38] = (byte) (pickTurnJustPassed?1:0);
        // List sizes are cast to byte, and these stored counts drive both the loops below and
        // loadState's reading.
        stateData[41] = (byte) pickCards.size();
        stateData[42] = (byte) player2Cards.size();
        stateData[43] = (byte) tableCards.size();
        stateData[44] = (byte) playedCards.size();
        stateData[45] = (byte) player1SelectedCards.size();

        int index = 46;
        int cardID=0;
        byte suit;
        byte rank;

        // Each code is split back into suit (code/100) and rank (code%100), so 212 becomes 2 and
        // 12.
        for(short counter=0; counter<stateData[41]; counter++){
            cardID = Integer.parseInt(pickCards.elementAt(counter).toString());
            suit = (byte) (cardID / 100);
            rank = (byte) (cardID % 100);
            stateData[index++] = suit;
            stateData[index++] = rank;
        }
        for(short counter=0; counter<stateData[42]; counter++){
            cardID = Integer.parseInt(player2Cards.elementAt(counter).toString());
            suit = (byte) (cardID / 100);
            rank = (byte) (cardID % 100);
            stateData[index++] = suit;
            stateData[index++] = rank;
        }
        for(short counter=0; counter<stateData[43]; counter++){
            cardID = Integer.parseInt(tableCards.elementAt(counter).toString());
            suit = (byte) (cardID / 100);
            rank = (byte) (cardID % 100);
            stateData[index++] = suit;
            stateData[index++] = rank;
        }
        for(short counter=0; counter<stateData[44]; counter++){
            cardID = Integer.parseInt(playedCards.elementAt(counter).toString());
            suit = (byte) (cardID / 100);
            rank = (byte) (cardID % 100);
            stateData[index++] = suit;
            stateData[index++] = rank;
        }
        for(short counter=0; counter<stateData[45]; counter++){
            cardID = Integer.parseInt(player1SelectedCards.elementAt(counter).toString());
            suit = (byte) (cardID / 100);
            rank = (byte) (cardID % 100);
            stateData[index++] = suit;
            stateData[index++] = rank;
        }

        pickCards.removeAllElements();
        player2Cards.removeAllElements();
        tableCards.removeAllElements();
        playedCards.removeAllElements();
        player1SelectedCards.removeAllElements();

        return stateData;
    }
    
    /**
     * Canvas calls this when the canvas leaves the screen: a running animation has its thread
     * reference set to null, and after game over finished is set.
     */
    public final void hideNotify(){
        if(animatePause) animationThread = null;
        if (gameOver) {
            finished = true;
        }
    }

    /**
     * On return to the screen it goes full screen again and creates, without starting, a new
     * Thread for a running animation; notifyAll wakes an animation thread waiting in run.
     */
    public final void showNotify(){
        mainClass.setFullScreen(this);
        if(animatePause) animationThread = new Thread(this);
        synchronized(this){
            notifyAll();
        }
    }

    /**
     * Draws one frame of the card back moving along a diagonal in 15-pixel steps, then moves
     * animationStage on, so each paint during an animation shows the next position. Stages 1 to 5
     * run from the player's side at (10,50) to the centre at (70,18), 11 to 16 run back to the
     * player's side, 21 to 26 run from the centre to the mobile's side, and 31 to 35 return from
     * there to the centre.
     */
    public final void drawAnimation(final Graphics graphics){
        switch(animationStage){
            case 1:
            graphics.drawImage(card01Image, 10, 50, Graphics.LEFT | Graphics.TOP);
            animationStage++;
            break;

            case 2:
            graphics.drawImage(card01Image, 25, 42, Graphics.LEFT | Graphics.TOP);
            animationStage++;
            break;

            case 3:
            graphics.drawImage(card01Image, 40, 34, Graphics.LEFT | Graphics.TOP);
            animationStage++;
            break;

            case 4:
            graphics.drawImage(card01Image, 55, 26, Graphics.LEFT | Graphics.TOP);
            animationStage++;
            break;

            case 5:
            graphics.drawImage(card01Image, 70, 18, Graphics.LEFT | Graphics.TOP);
            animationStage++;
            break;

            case 11: case 12:
            graphics.drawImage(card01Image, 70, 18, Graphics.LEFT | Graphics.TOP);
            animationStage++;
            break;

            case 13:
            graphics.drawImage(card01Image, 55, 26, Graphics.LEFT | Graphics.TOP);
            animationStage++;
            break;

            case 14:
            graphics.drawImage(card01Image, 40, 34, Graphics.LEFT | Graphics.TOP);
            animationStage++;
            break;

            case 15:
            graphics.drawImage(card01Image, 25, 42, Graphics.LEFT | Graphics.TOP);
            animationStage++;
            break;

            case 16:
            graphics.drawImage(card01Image, 10, 50, Graphics.LEFT | Graphics.TOP);
            animationStage++;
            break;

            case 21: case 22:
            graphics.drawImage(card01Image, 105, 18, Graphics.RIGHT | Graphics.TOP);
            animationStage++;
            break;

            case 23:
            graphics.drawImage(card01Image, 120, 26, Graphics.RIGHT | Graphics.TOP);
            animationStage++;
            break;

            case 24:
            graphics.drawImage(card01Image, 135, 34, Graphics.RIGHT | Graphics.TOP);
            animationStage++;
            break;

            case 25:
            graphics.drawImage(card01Image, 150, 42, Graphics.RIGHT | Graphics.TOP);
            animationStage++;
            break;

            case 26:
            graphics.drawImage(card01Image, 165, 50, Graphics.RIGHT | Graphics.TOP);
            animationStage++;
            break;

            case 31:
            graphics.drawImage(card01Image, 165, 50, Graphics.RIGHT | Graphics.TOP);
            animationStage++;
            break;

            case 32:
            graphics.drawImage(card01Image, 150, 42, Graphics.RIGHT | Graphics.TOP);
            animationStage++;
            break;

            case 33:
            graphics.drawImage(card01Image, 135, 34, Graphics.RIGHT | Graphics.TOP);
            animationStage++;
            break;

            case 34:
            graphics.drawImage(card01Image, 120, 26, Graphics.RIGHT | Graphics.TOP);
            animationStage++;
            break;

            case 35:
            graphics.drawImage(card01Image, 105, 18, Graphics.RIGHT | Graphics.TOP);
            animationStage++;
            break;
            default:break;
        }
    }

}

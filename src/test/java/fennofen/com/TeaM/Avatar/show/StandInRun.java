package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import server.StandInServer;

/** A job test's start: the server stand-in on a free loopback port and the program started against it. */
public abstract class StandInRun {
    /**
     * A new account's first world map shows the tutorial (TutorialScreen): its "Menu" soft key asks
     * whether to stop it, "Co" (yes) stops it and the world map shows again.
     */
    protected static final String[] STOP_TUTORIAL = {"tap 88 447", "wait 10", "tap 280 278", "wait 20"};

    protected StandInServer server;
    protected StartGame game;

    @Before
    public void start() throws Exception {
        server = new StandInServer(0).start();
        game = new StartGame();
        game.start(server.getPort());
    }

    @After
    public void stop() throws Exception {
        game.stop();
        server.close();
    }

    /**
     * From the splash: logs a new account in through the log-in form (password "secret"), creates
     * its avatar ("Xong") and stops the tutorial of its first world map.
     */
    protected void newAccount(String name) throws Exception {
        steps("wait 80", "tap 450 140", "wait 5", "text \"" + name + "\"", "tap 450 225", "wait 5", "text \"secret\"",
                "wait 5", "tap 400 447", "wait 60", "tap 400 447", "wait 60");
        steps(STOP_TUTORIAL);
    }

    /**
     * Lets frames pass, ten at a time, until the state is reached (at most 3000 frames, a minute or
     * more of the stand-in's clock however loaded the machine is); fails if it never is.
     */
    protected void until(String what, BooleanSupplier reached) throws Exception {
        for (int i = 0; i < 300 && !reached.getAsBoolean(); i++) {
            steps("wait 10");
        }
        assertTrue(what, reached.getAsBoolean());
    }

    /** Runs StartGame input steps in order. */
    protected void steps(String... steps) throws Exception {
        for (String step : steps) {
            game.step(step);
        }
    }
}

package fennofen.com.TeaM.Avatar.show;

import org.junit.After;
import org.junit.Before;
import server.StandInServer;

/** A job test's start: the server stand-in on a free loopback port and the program started against it. */
public abstract class StandInRun {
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

    /** Runs StartGame input steps in order. */
    protected void steps(String... steps) throws Exception {
        for (String step : steps) {
            game.step(step);
        }
    }
}

/*
 * Lifecycle contract for a startable and stoppable server plus its event listener; ServerThread
 * posts the listener callbacks to the main thread through AppExecutor.
 */
package cn.alnora.andserver;

public interface Server {

    boolean isRunning();

    void start();

    void stop();

    /**
     * Server event listener.
     */
    interface Listener {

        /**
         * Started server.
         */
        void onStarted();

        /**
         * Exception when starting server.
         *
         * @param e exception.
         */
        void onException(Exception e);

        /**
         * Server has been stopped.
         */
        void onStopped();

    }

}

/*
 * Picks a free TCP port in the 49152–65534 range by test-binding a ServerSocket to random
 * candidates, and caches the first success in a static field so later calls return it at once.
 * findOpenPort runs the search as a task on a single-thread executor, blocks on its result and
 * resubmits the task when it fails.
 */
package com.microsoft.playready2;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

final class PortFinder
{
    /**
     * Zero means no port has been found yet; once set, findOpenPort returns it without searching
     * again.
     */
    private static int port = 0;
    private static int maxRetries = 20;

    private static Future<Integer> submitPortSearch( final ExecutorService executor )
    {
        return executor.submit( new Callable<Integer>() {
            public Integer call() throws Exception
            {
                int attempts = 0;
                Random prng = new Random();

                int port = 0;
                while( true )
                {
                    // generate a port for a potential server
                    port = prng.nextInt( 16383 );
                    // nextInt(16383) yields 0..16382, so the candidate lies in 49152..65534.
                    port = 49152 + port;

                    try
                    {
                        // if we successfully instantiate a ServerSocket then
                        // the port is available for our use.
                        ServerSocket serverSocket = new ServerSocket( port );

                        // Closing releases the port so the caller can bind it itself.
                        serverSocket.close();

                        PortFinder.port = port;
                        break;
                    }
                    catch(Exception ex)
                    {
                        // A task gives up after 21 failed binds: the counter starts at 0 and
                        // rethrows once it passes 20, and get() receives that failure wrapped in
                        // an exception.
                        if ( ++attempts > maxRetries )
                        {
                            throw ex;
                        }
                    }
                }

                return PortFinder.port;
            }
        } );
    }

    /**
     * @return a valid port number representing the next available port that we
     *         can bind to.
     */
    static int findOpenPort() throws IOException
    {
        if ( PortFinder.port != 0 )
        {
            return PortFinder.port;
        }

        ExecutorService executor = Executors.newSingleThreadExecutor();

        int port = 0;
        // Starting at 1 allows at most 20 task runs before the IOException is thrown.
        int attempts = 1;

        while ( true )
        {
            try {
                // get() blocks until the task ends; a failed task surfaces here as an exception
                // and the loop resubmits it.
                port = submitPortSearch(executor).get();
                break;
            } catch (Exception e) {
                if (++attempts > PortFinder.maxRetries) {
                    executor.shutdown();
                    throw new IOException("Failed to find an open http port...");
                }
            }
        }

        executor.shutdown();

        return port;
    }
}

// Stand-in for a MongoDB server: mongo-java-server's in-memory backend on localhost:PORT until killed.
package standin;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoMain {

    public static void main(String[] args) throws InterruptedException {
        // Nothing persists, unlike MongoDB.
        new MongoServer(new MemoryBackend()).bind("localhost", Integer.parseInt(args[0]));
        System.out.println("MongoDB stand-in listening on localhost:" + args[0]);
        Thread.currentThread().join();
    }
}

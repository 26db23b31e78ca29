// A sample platform plugin for the console stand-in server.
public class Alpha implements AutoCloseable {
    public Alpha() {
        System.out.println("[alpha] enabled");
    }

    @Override
    public void close() {
        System.out.println("[alpha] disabled");
    }
}

// A sample light plugin, loaded with `taboo light load hello.jar`.
public class Hello implements AutoCloseable {
    public Hello() {
        System.out.println("[hello] loaded");
    }

    @Override
    public void close() {
        System.out.println("[hello] unloaded");
    }
}

// A sample platform plugin that depends on Alpha.
public class Beta implements AutoCloseable {
    public Beta() {
        System.out.println("[beta] enabled");
    }

    @Override
    public void close() {
        System.out.println("[beta] disabled");
    }
}

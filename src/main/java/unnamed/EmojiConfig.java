package unnamed;

/** The emoji configuration that loads its font through loader. */
public final class EmojiConfig {
    public final EmojiFontConfigLoader loader;

    public EmojiConfig(EmojiFontConfigLoader loader) {
        this.loader = loader;
    }
}

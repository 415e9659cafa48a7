package unnamed;

import java.util.ListIterator;

public final class BackCallbackAction implements UnaryFunction {
    public final int mode;
    public final androidx.activity.a dispatcher;

    public BackCallbackAction(androidx.activity.a dispatcher, int mode) {
        this.mode = mode;
        this.dispatcher = dispatcher;
    }

    @Override
    public final Object apply(Object arg) {
        int mode = this.mode;
        BackEvent backEvent = (BackEvent) arg;
        switch (mode) {
            case 0:
                {
                    backEvent.getClass();
                    androidx.activity.a dispatcher = this.dispatcher;
                    TaskQueue callbacks = dispatcher.b;
                    ListIterator iterator = callbacks.listIterator(callbacks.elementCount());
                    Object current;
                    do {
                        if (!iterator.hasPrevious()) {
                            current = null;
                            break;
                        }
                        current = iterator.previous();
                    } while (!((BackCallback) current).enabled);
                    BackCallback backCallback = (BackCallback) current;
                    if (dispatcher.c != null) {
                        dispatcher.b();
                    }
                    dispatcher.c = backCallback;
                    if (backCallback != null) {
                        backCallback.onBackStarted(backEvent);
                    }
                    return UnitValue.INSTANCE;
                }
            default:
                {
                    backEvent.getClass();
                    androidx.activity.a dispatcher = this.dispatcher;
                    BackCallback current = dispatcher.c;
                    if (current == null) {
                        TaskQueue callbacks = dispatcher.b;
                        ListIterator iterator = callbacks.listIterator(callbacks.elementCount());
                        while (true) {
                            Object candidate;
                            if (iterator.hasPrevious()) {
                                candidate = iterator.previous();
                                if (!((BackCallback) candidate).enabled) {
                                    continue;
                                }
                            } else {
                                candidate = null;
                            }
                            current = (BackCallback) candidate;
                            break;
                        }
                    }
                    if (current != null) {
                        current.onBackProgressed(backEvent);
                    }
                    return UnitValue.INSTANCE;
                }
        }
    }
}

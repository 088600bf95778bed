package org.brivirel.webviewapp.imagepicker.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The threads the picker's image work (copies, compression) runs on. */
public class ImageTaskExecutor {
    private static final ImageTaskExecutor INSTANCE = new ImageTaskExecutor();

    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    public static ImageTaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}

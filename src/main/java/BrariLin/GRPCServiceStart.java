/*
 * Spring Boot entry point: main delegates to start, which boots the application context from this
 * class.
 */
package BrariLin;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class GRPCServiceStart {

    public static void main(String[] args) {
        start();
    }

    public static void start() {
        SpringApplication.run(GRPCServiceStart.class);
    }

}

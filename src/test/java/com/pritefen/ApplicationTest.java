/*
 * Smoke test that starts the full application context under the test profile and checks the
 * database connection.
 */
package com.pritefen;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;

import static org.junit.jupiter.api.Assertions.assertTrue;

@SpringBootTest
@ActiveProfiles("test")
class ApplicationTest {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void startsAndDatabaseAnswers() {
        // Fails unless the connected schema's name begins with pritefen_test, so a run against any
        // other schema fails.
        assertTrue(jdbcTemplate.queryForObject("select database()", String.class).startsWith("pritefen_test"));
    }
}

/*
 * Boots the Spring application with scheduled tasks enabled and MyBatis mappers scanned from the
 * mapper package. It also supplies the MyBatis-Plus interceptor through which paged queries get
 * their pagination.
 */
package com.pritefen;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
@MapperScan("com.pritefen.mapper")
public class Application {

    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }

    /**
     * MyBatis is built after schema.sql and data.sql ran, so beans may read tables as they start.
     */
    @Bean
    @DependsOnDatabaseInitialization
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        // Pagination is built for the MariaDB dialect, so page queries are rewritten with that
        // database's LIMIT syntax; another database would need its own DbType here.
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor(DbType.MARIADB));
        return interceptor;
    }
}

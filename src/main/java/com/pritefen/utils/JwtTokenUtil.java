package com.pritefen.utils;

import com.pritefen.constants.JwtConstants;
import com.pritefen.exception.ErrorCode;
import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;

/**
 * Signs and parses the HS512 tokens of staff and GIS users. Each kind is signed with the secret its
 * parsing callers give: staff tokens with "YOUR_JWT_SECRET", GIS tokens with "dySecret".
 */
public class JwtTokenUtil {

    private static final String SECRET = "YOUR_JWT_SECRET";

    private static final String GIS_SECRET = "dySecret";

    public static String doGenerateToken(Map<String, Object> claims, String subject) {
        return generate(claims, subject, SECRET, JwtConstants.EXPIRATION);
    }

    public static String doGenerateGisToken(Map<String, Object> claims, String subject) {
        return generate(claims, subject, GIS_SECRET, JwtConstants.GIS_EXPIRATION);
    }

    /**
     * The claims of a token signed with the secret; an invalid or expired token gives INVALID_TOKEN.
     */
    public static Claims getClaimFromToken(String token, String secret) {
        try {
            return Jwts.parser().setSigningKey(secret.getBytes(StandardCharsets.UTF_8)).parseClaimsJws(token).getBody();
        } catch (JwtException | IllegalArgumentException e) {
            ErrorCode.throwBusinessException(ErrorCode.INVALID_TOKEN);
            return null;
        }
    }

    private static String generate(Map<String, Object> claims, String subject, String secret, Long expiration) {
        Date now = new Date();
        return Jwts.builder()
                .setClaims(claims)
                .setSubject(subject)
                .setIssuedAt(now)
                .setExpiration(new Date(now.getTime() + expiration * 1000L))
                .signWith(SignatureAlgorithm.HS512, secret.getBytes(StandardCharsets.UTF_8))
                .compact();
    }
}

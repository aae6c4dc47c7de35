/*
 * Pseudo-random generator whose 64-bit state is held as two 32-bit halves, rand on top and seed
 * below. Each rand() call multiplies that state by a 64-bit constant made of a64 over p64, adds
 * one modulo 2^64, and returns the low 31 bits of the new upper half.
 */
package edge900_config;

public class edge900_rand {
    long seed;
    long rand;
    
    public edge900_rand() {
        this.seed = 1;
        this.rand = 0;
    }
    
    public edge900_rand(long seed) {
        set_seed(seed);
    }
    
    public edge900_rand(long seed, long rand) {
        set_seed(seed, rand);
    }
    
    public void set_seed(long seed, long rand) {
        this.seed = seed & 0xFFFFFFFFL;
        this.rand = rand & 0xFFFFFFFFL;
    }
    
    public void set_seed(long seed) {
        this.seed = seed & 0xFFFFFFFFL;
        this.rand = 0L;
    }
    
    public void set_rand(long rand) {
        this.rand = rand & 0xFFFFFFFFL;
    }
    
    public int rand() {
        long p64, a64, b64, i64;
        long new_seed, old_seed, new_rand;
        
        p64 = 1284865837L;
        a64 = 1481765933L;
        b64 = 1;
        i64 = 4294967294L;
        
        old_seed = seed;
        new_seed = (p64 * old_seed) & 0xFFFFFFFFL;
        new_rand = ((int) ((p64 * old_seed) >> 32));
        new_rand &= 0xFFFFFFFFL;
        // p64*rand and a64*old_seed are the cross terms that reach the upper half; a64*rand would
        // only land above bit 63, so it is left out.
        new_rand = (new_rand + p64 * rand) & 0xFFFFFFFFL;
        new_rand = (new_rand + a64 * old_seed) & 0xFFFFFFFFL;
        // carry when the low word of the product is 0xFFFFFFFF
        new_rand = (new_rand + (i64 < new_seed ? 1 : 0)) & 0xFFFFFFFFL;
        seed = (new_seed + b64) & 0xFFFFFFFFL;
        rand = new_rand;
        return (int)(new_rand & 0x7FFFFFFF);
    }
    
}

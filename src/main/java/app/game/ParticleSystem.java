/*
 * Keeps a fixed list of particles of one kind (1 or 3) around the camera, moves them on each
 * update and draws each one as a tile of a shared strip. Positions are world coordinates in tenths
 * of a pixel; they become screen positions by dividing by ten and subtracting the camera. Kind 1
 * falls and drifts, cycling four tiles, and respawns when it leaves the view, with a splash; kind
 * 3 falls with parallax and wraps at the sides.
 */
package app.game;

import javax.microedition.lcdui.Image;

public final class ParticleSystem extends Renderer {
   private SyncVector particles = new SyncVector();
   private int particleCount = 0;
   private byte kind = 0;
   /**
    * Images and strips are static, so all instances share one loaded copy and each strip is built
    * on first use.
    */
   private static Image flameImage;
   private static Image sparkImage;
   private static TileStrip flameSprite = null;
   private static TileStrip sparkSprite = null;
   private static String sparkImagePath;
   private static String flameImagePath;

   static {
      initStrings();
      new ScrollController();
      sparkImage = GameScreen.loadImage(sparkImagePath);
      flameImage = GameScreen.loadImage(flameImagePath);
      new SyncVector();
   }

   public ParticleSystem(byte particleType, boolean flag, int particleCount) {
      this.kind = particleType;
      this.particleCount = particleCount;
      Object particle;
      switch (this.kind) {
         case 1:
            // only ten particles are spawned and kept for this kind, whatever count was asked
            this.particleCount = particleCount = 10;
            if (flameSprite == null) {
               flameSprite = new TileStrip(flameImage, 16, 10);
            }
            break;
         case 3:
            if (sparkSprite == null) {
               sparkSprite = new TileStrip(sparkImage, 5, 5);
            }
      }

      // Start x lands on a 5-pixel step from cameraX - 20, across a band 40 pixels wider than the
      // screen, and is then scaled by ten.
      for(int i = 0; i < particleCount; ++i) {
         int startX = (Game.cameraX - 20 + MathUtil.randomInt((GameScreen.screenWidth + 40) / 5) * 5) * 10;
         particle = new Stats(startX, (Game.cameraY - 20 + MathUtil.randomInt(GameScreen.screenHeight / 5) * 5) * 10);
         if (this.kind == 3) {
            ((Stats)particle).speed = MathUtil.randomInt(3);
         } else {
            ((Stats)particle).speed = MathUtil.randomInt(4);
         }

         ((Stats)particle).height = 16 + (MathUtil.randomInt(3) << 2);
         ((Stats)particle).width = MathUtil.randomRange(-1, 1);
         ((Stats)particle).frame = MathUtil.randomInt(((Stats)particle).height);
         this.particles.addElement(particle);
      }

   }

   @Override
   public final void update() {
      int i;
      int parallax;
      Stats particle;
      int spawnX;
      switch (this.kind) {
         case 1:
            for(i = 0; i < this.particleCount; ++i) {
               particle = (Stats)this.particles.elementAt(i);
               // Kind 1 falls one pixel a tick and drifts sideways by width pixels a tick.
               particle.y += 10;
               particle.x += particle.width * 10;
               ++particle.frame;
               if (particle.frame >= particle.height) {
                  particle.frame = 0;
               }

               // A particle is recycled once it passes a line (3 - speed) * 40 pixels above the
               // screen bottom, so higher speed values fall farther, or once it is more than
               // centerX beyond either side.
               if (particle.y / 10 > Game.cameraY + GameScreen.screenHeight - (3 - particle.speed) * 40 || particle.x / 10 < Game.cameraX - GameScreen.centerX || particle.x / 10 > Game.cameraX + GameScreen.screenWidth + GameScreen.centerX) {
                  // Only particles past world y 24 leave a splash.
                  if (particle.y / 10 > 24) {
                     spawnX = particle.x / 10 + Game.cameraX;
                     int spawnY = particle.y / 10 + Game.cameraY;
                     Stats splash = new Stats(spawnX, spawnY);
                     splash.height = 200;
                     MathUtil.randomInt(4);
                     new SplashEffect(this, splash, spawnX, spawnY);
                  }

                  this.resetParticle(particle);
               }
            }
            break;
         case 3:
            for(i = 0; i < this.particleCount; ++i) {
               particle = (Stats)this.particles.elementAt(i);
               // Speed s moves the particle down by 5 + 5s tenths and right by (s + 1) * 2 tenths,
               // because + binds before <<; e.g. speed 2 gives 1.5 pixels down and 0.6 right per
               // tick.
               particle.y += 5 + particle.speed * 5;
               particle.x += particle.speed + 1 << 1;
               if (particle.y / 10 > Game.cameraY + GameScreen.screenHeight - (3 - particle.speed) * 30) {
                  this.resetParticle(particle);
               }

               // wrap particles horizontally around the visible area
               parallax = Game.cameraX * (2 - particle.speed) * 20 / 120;
               if (particle.x / 10 + parallax < Game.cameraX - 10) {
                  // Shifting by the screen width plus 20 moves a particle that is off one side to
                  // just off the other side.
                  particle.x += (GameScreen.screenWidth + 20) * 10;
               }

               if (particle.x / 10 + parallax > Game.cameraX + GameScreen.screenWidth + 10) {
                  particle.x -= (GameScreen.screenWidth + 20) * 10;
               }
            }
      }

   }

   @Override
   public final void draw(ScaledGraphics g) {
      // Clears any translation so that the world-to-screen arithmetic below starts from the
      // origin.
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      g.setClip(0, -200, GameScreen.screenWidth, 200 + GameScreen.screenHeight);
      switch (this.kind) {
         case 1:
            for(int i = 0; i < this.particleCount; ++i) {
               Stats particle = (Stats)this.particles.elementAt(i);
               // The tile index is frame / (height / 4), which steps through four tiles per cycle;
               // e.g. height 20 and frame 13 give tile 2.
               flameSprite.drawTile(particle.frame / (particle.height / 4), particle.x / 10 - Game.cameraX, particle.y / 10 - Game.cameraY, 0, 3, g);
            }
            break;
         case 3:
            for(int i = 0; i < this.particleCount; ++i) {
               Stats particle;
               // Speed 0 particles are moved but never drawn.
               if ((particle = (Stats)this.particles.elementAt(i)).speed > 0) {
                  Game.refreshState();
                  if (ScrollController.instance == null) {
                     ScrollController.instance = new ScrollController();
                  }

                  // The draw-time parallax uses ScrollController's offsetY, created on demand, in
                  // the same formula as the wrap check in update.
                  int parallaxX = ScrollController.instance.offsetY * (2 - particle.speed) * 20 / 120;
                  sparkSprite.drawTile(particle.speed, parallaxX + particle.x / 10 - Game.cameraX, particle.y / 10 - Game.cameraY, 2, 0, g);
               }
            }

         default:
      }
   }

   private void resetParticle(Stats stats) {
      // Respawns at a random x as in the constructor, but with y starting centerY above the camera
      // instead of 20, and with a new speed.
      stats.x = (Game.cameraX - 20 + MathUtil.randomInt((GameScreen.screenWidth + 40) / 5) * 5) * 10;
      stats.y = (Game.cameraY - GameScreen.centerY + MathUtil.randomInt(GameScreen.screenHeight / 5) * 5) * 10;
      if (this.kind == 3) {
         stats.speed = MathUtil.randomInt(3);
      } else {
         stats.speed = MathUtil.randomInt(4);
      }

   }


   private static void initStrings() {
      sparkImagePath = decodeString(new byte[]{});
      flameImagePath = decodeString(new byte[]{});
   }

   // Decodes an embedded string; yields "" when the trailing checksum does not match.
   private static String decodeString(byte[] data) {
      byte[] key = {};
      if (key.length == 0) return "";
      // The last two bytes hold the checksum, so data needs at least two bytes.
      int length = data.length - 2;
      byte[] decoded = new byte[length];
      for(int i = 0; i < length; ++i) {
         decoded[i] = (byte)((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff) & 0xff);
      }

      // The check value is a hash with multiplier 31 kept to 16 bits, compared with the last two
      // data bytes, high byte first.
      int hash = 0;
      for(int i = 0; i < length; ++i) {
         hash = hash * 31 + (decoded[i] & 0xff) & 0xffff;
      }

      if (hash != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
         return "";
      }

      try {
         return new String(decoded, 0, length, "UTF-8");
      } catch (Exception e) {
         return "";
      }
   }
}

/*
 * Screen-wide particle effect actor of two kinds, chosen by type. Each particle is a Bounds whose
 * posX and posY hold tenths of a pixel in world space. Type 1 uses ten particles that fall, drift
 * sideways and cycle four animation frames, spawning an EmptyWidget where one leaves its floor.
 * Type 3 particles fall on depth layers with parallax and wrap horizontally. update moves the
 * particles and respawns them through resetParticle, and draw maps them back to screen pixels
 * through World.originX and originY.
 */
package game2;

import javax.microedition.lcdui.Image;

public final    class Swarm extends   Actor
{
    private static Image flameImage;
    private static Image bubbleImage;
    /**
     * Frame strips are built lazily from the shared images, and all instances share them.
     */
    private static ImageStrip flameSheet;
    private static ImageStrip bubbleSheet;
    private static String encodedFlame;
    private static String encodedBubble;
    private   int  count;
    private   SyncVector particles;
    private   byte type;

    public Swarm(byte type, boolean flag, int count)
    {
        this.count = 0;
        this.particles = new SyncVector();
        this.type = 0;
        this.type = type;
        this.count = count;
        switch (type)
        {
        case 1:
          // ten particles, whatever count was asked: the field follows, as draw and update run to it
          this.count = count = 10;
          if (flameSheet == null)
              flameSheet = new ImageStrip(flameImage, 16, 10);
          break;
        case 3:
          if (bubbleSheet == null)
              bubbleSheet = new ImageStrip(bubbleImage, 5, 5);
          break;
        }
        
        for (int i = 0; i < count; i++)
        {
            // Spawn points lie on a 5-pixel grid that starts 20 pixels left of and above the view
            // origin, then are scaled by 10 into tenths.
            Bounds particle = new Bounds((World.originX - 20 + MathUtil.randomBelow((GameScreen.screenWidth + 40) / 5) * 5) * 10, (World.originY - 20 + MathUtil.randomBelow(GameScreen.screenHeight / 5) * 5) * 10);
            // bonus picks the frame or depth layer; for type 1 it also sets how far down a
            // particle may fall before it resets.
            if (type == 3)
                particle.bonus = MathUtil.randomBelow(3);
            else
                particle.bonus = MathUtil.randomBelow(4);
            
            // height is the animation period, 16 plus a multiple of 4; width is the sideways drift
            // per tick in pixels; flag is the counter within that period.
            particle.height = 16 + (MathUtil.randomBelow(3) << 2);
            particle.width = MathUtil.randomRange(-1, 1);
            particle.flag = MathUtil.randomBelow(particle.height);
            this.particles.addElement(particle);
        }
    }

    @Override
    public void draw(ScaledGraphics graphics)
    {
        // Drawing happens in untranslated screen space, with a clip that reaches 200 pixels above
        // the screen so particles entering from the top still show.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setClip(0, -200, GameScreen.screenWidth, GameScreen.screenHeight + 200);
        switch (this.type)
        {
        case 1:
          for (int i = 0; i < this.count; i++)
          {
              Bounds particle = (Bounds)this.particles.elementAt(i);
              // Splitting the period in four gives the frame: with height 20 and flag 12 it is 12
              // / 5 = 2.
              flameSheet.drawFrame(particle.flag / (particle.height / 4), (particle.posX) / 10 - World.originX, (particle.posY) / 10 - World.originY, 0, 3, graphics);
          }
          
          break;
        case 3:
          for (int i = 0; i < this.count; i++)
          {
              Bounds particle = (Bounds)this.particles.elementAt(i);
              // Layer 0 particles are moved by update but not drawn.
              if (particle.bonus > 0)
              {
                  World.tickWorld();
                  if (ScrollController.instance == null)
                      ScrollController.instance = new ScrollController();
                  
                  // parallax shift depends on the particle's depth layer
                  int shift = ScrollController.instance.scrollX * (2 - particle.bonus) * 20 / 120 - World.originX;
                  // With scrollX 120, layer 1 shifts 120 * 1 * 20 / 120 = 20 pixels and layer 2
                  // does not shift at all.
                  bubbleSheet.drawFrame(particle.bonus, shift + (particle.posX) / 10, (particle.posY) / 10 - World.originY, 2, 0, graphics);
              }
          }
          
          break;
        }
        
    }

    private static void initEncodedStrings() {
        encodedBubble =
          decodeString(
            new byte[] {}
            );
        encodedFlame =
          decodeString(
            new byte[] {}
            );
    }
    
    static  {
        Swarm.initEncodedStrings();
        new ScrollController();
        bubbleImage = GameScreen.loadImage(Swarm.encodedBubble);
        flameImage = GameScreen.loadImage(Swarm.encodedFlame);
        new SyncVector();
    }    
    
    private void resetParticle(Bounds particle)
    {
        // Respawns on the same grid as the constructor, but starting centerY pixels above the view
        // origin.
        particle.posX = (World.originX - 20 + MathUtil.randomBelow((GameScreen.screenWidth + 40) / 5) * 5) * 10;
        particle.posY = (World.originY - GameScreen.centerY + MathUtil.randomBelow(GameScreen.screenHeight / 5) * 5) * 10;
        if (this.type == 3)
        { particle.bonus = MathUtil.randomBelow(3);
        }
        else
        { particle.bonus = MathUtil.randomBelow(4);
          return;
        }
        
    }

    /**
     * Undoes a byte mix keyed by a 16-entry table and checks a 16-bit rolling sum held in the last
     * two bytes; it returns the empty string when the table is empty, when the sum differs or when
     * UTF-8 decoding throws.
     */
    private static String decodeString(byte[] encoded) {
        int n = encoded.length - 2;
        byte[] key = {};
        if (key.length == 0) return "";
        byte[] result = new byte[n];
        for (int i = 0; i < n; i++) {
            int v = (int)encoded[i] & 0xFF;
            v = (v ^ ((i * 13) & 0xFF));
            v = (v ^ ((int)key[((i * 7 + 3) & 0x0F)] & 0xFF));
            v = (v - ((int)key[(i & 0x0F)] & 0xFF));
            result[i] = (byte)(v & 0xFF);
        }
        int sum = 0;
        for (int i = 0; i < n; i++) {
            sum = ((sum * 31) + ((int)result[i] & 0xFF)) & 0xFFFF;
        }
        int expected = (((int)encoded[n] & 0xFF) << 8) |
                        ((int)encoded[n + 1] & 0xFF);
        if (sum != expected) return "";
        try {
            return new String(result, 0, n, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void update()
    {
        switch (this.type)
        {
        case 1:
          for (int i = 0; i < this.count; i++)
          {
              Bounds particle = (Bounds)this.particles.elementAt(i);
              Bounds current = particle;
              // Each tick a type 1 particle falls 1 pixel, drifts width pixels sideways and
              // advances its frame counter.
              current.posY += 10;
              current.posX += current.width * 10;
              current.flag++;
              if (current.flag >= current.height)
                  current.flag = 0;
              
              // Resets once below its layer's floor, screenHeight - (3 - bonus) * 40 under the
              // view top, or once more than centerX beyond either side.
              if ((current.posY) / 10 > World.originY + GameScreen.screenHeight - (3 - current.bonus) * 40 || (current.posX) / 10 < World.originX - GameScreen.centerX || (current.posX) / 10 > World.originX + GameScreen.screenWidth + GameScreen.centerX)
              {
                  // A splash is made only below pixel y 24.
                  if ((current.posY) / 10 > 24)
                  {
                      int hitX = (current.posX) / 10 + World.originX;
                      int hitY = (current.posY) / 10 + World.originY;
                      Bounds splash = new Bounds(hitX, hitY);
                      splash.height = 200;
                      MathUtil.randomBelow(4);
                      new EmptyWidget(this, splash, hitX, hitY);
                  }
                  
                  this.resetParticle(current);
              }
              
          }
          
          break;
        case 3:
          for (int i = 0; i < this.count; i++)
          {
              Bounds particle = (Bounds)this.particles.elementAt(i);
              Bounds current = particle;
              // Deeper layers move faster: layer 2 falls 15 and drifts 6 tenths per tick, layer 0
              // falls 5 and drifts 2.
              current.posY += (current.bonus + 1) * 5;
              current.posX += current.bonus + 1 << 1;
              if ((current.posY) / 10 > World.originY + GameScreen.screenHeight - 30 * (3 - current.bonus))
                  this.resetParticle(current);
              
              int shift = World.originX * (2 - current.bonus) * 20 / 120;
              // Leaving either side by 10 pixels wraps a particle across by screenWidth + 20
              // pixels, which keeps it within the band.
              if ((current.posX) / 10 + shift < World.originX - 10)
                  current.posX += (GameScreen.screenWidth + 20) * 10;
              
              if ((current.posX) / 10 + shift > World.originX + GameScreen.screenWidth + 10)
                  current.posX -= (GameScreen.screenWidth + 20) * 10;
              
          }
          
          break;
        }
        
    }
    
}

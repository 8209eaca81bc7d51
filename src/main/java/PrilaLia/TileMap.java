/*
 * Loads a level from the resource /map/<id>.map into fixed-size tables, then moves sprites
 * released by emitters over it. reset clears the tile table and level flags, then calls loadMap.
 * loadMap reads, back to back, a 3-byte header, 32 slot records, as many 3-byte tile records as
 * the header gives and 4 five-byte emitter records. Tiles of type 3 or 4 are copied into
 * spawnSlots. On each call, updateEmitters counts down and places new sprites into free rows, and
 * updateSprites moves them and calls stopSpritesAtGround to end those that hit the ground.
 */
package PrilaLia;

import java.io.InputStream;

public class TileMap {
    int slotCount = 32, emitterCount = 4, activeSpriteCount = 16;
    int spawnSlotCount = 64;
    int tileCapacity = 256;
    /**
     * Map header: [0]*128+[1] is the tile count and [2] the starting drift.
     */
    protected byte header[] = new byte[3];
    protected byte slots[][] = new byte[slotCount][4];
    protected byte tiles[][] = new byte[tileCapacity][3];
    /**
     * Raw emitter records: [0] is -1 when disabled, [2]*128+[1] is the start column, [3] is the
     * start row and [4] is the countdown reloaded between emissions.
     */
    protected byte emitters[][] = new byte[emitterCount][5];
    /**
     * Per sprite: [0] is a life counter (0 means the row is free, -2 means it has ended), [1] is x
     * in pixels and [2] is y in pixels.
     */
    protected int sprites[][] = new int[activeSpriteCount][3];
    /**
     * Per emitter: [0] is the countdown to the next emission and [1] is the emission phase, with
     * 99 meaning idle.
     */
    protected byte emitterState[][] = new byte[emitterCount][2];
    /**
     * Spawn points taken from type 3 or 4 tiles: the type, the tile's third byte, x = tile
     * index*16 and y = groundLevel.
     */
    protected int spawnSlots[][] = new int[spawnSlotCount][4];
    /**
     * Nine rows, each padded with -1 to eight entries.
     */
    protected int checkpoints[][] = {{1,25,48,73,104,139,-1,-1},{1,25,51,73, 101,137,172,-1},{1,46,85,132,-1,-1,-1,-1},{1,32,67,87,117,-1,-1,-1},{1,46, 79,110,158,-1,-1,-1},{1,22,48,68,91,122,147,185},{1,27,69,86,114,144,-1, -1},{1,54,76,107,130,172,185,211},{1,20,70,91,133,172,189,-1}};
    protected byte allowedCards[] = {5,5,6,7,8,9,10,10,10};
    protected byte cardCount = 0;
    protected int spawnRanges[][] = {
            {4,95,100},      // Grupo 0
            {6,81,91},      // Grupo 1
            {7,19,26},      // Grupo 2
            {7,36,43},      // Grupo 3
            {7,91,98},      // Grupo 4
            {7,126,133},      // Grupo 5
            {8,141,155},      // Grupo 6
            {9,49,60}      // Grupo 7
        };
    /**
     * Ground y in pixels, used both as the y of spawn points and as the line that ends falling
     * sprites.
     */
    protected int groundLevel = 145;
    
    int mapTileCount = 0;
    int level = 1;
    int scrollPos = 0;
    int drift = 0;
    int baseDrift = 0;
    int frame = 0;
    int loadedLevel = 1;
    short levelCount = 0;
    
    protected int spawnCounter=0, jumpTimer=0, backgroundX=0;
    protected boolean redCard=false, trackFinished=false, finished=false, yellowCard=false;
    
    public void reset() {
        
        //zerar buffers
        for(int t=0; t<tileCapacity; t++) {
            // With -1 here, tiles past the loaded count match none of the types tested in
            // stopSpritesAtGround.
            tiles[t][0] = -1;
            tiles[t][1] = -1;
            tiles[t][2] = -1;
        }
        
        //resetar estado        
        drift = 0;
        baseDrift = 0;
        spawnCounter=0; jumpTimer=0; backgroundX=0;
        redCard=false; yellowCard=false; finished=false; trackFinished=false;
        
        System.gc();
        
        loadMap(level);
        frame = 0;
        cardCount = 0;
        // loadedLevel catches up with level only here; advanceLevel moves it ahead instead.
        loadedLevel = level;
    }
    
    public void loadMap(int mapId) {
        int offset = 0, rc = 0;
        int sc = 0;//spawn count
        
        // Any exception, a missing resource included, falls into the empty handler, so the tables
        // keep whatever was read before the failure.
        try {
            String mapPath = "/map/"+mapId+".map";
            InputStream is = getClass().getResourceAsStream(mapPath);
            // read may return fewer bytes than asked for, so it loops until the buffer is full or
            // the stream ends.
            do {
                rc = is.read(header, offset, header.length - offset);
                offset += rc;
            } while (rc != -1 && offset < header.length);
            
            // Example: a header of {1, 20, 3} gives 1*128+20 = 148 tiles and drift 3.
            mapTileCount = header[1] + (header[0] * 128);
            drift = header[2];
            baseDrift = drift;
            
            //zerar pontos de spawn
            for(int spawnIdx=0; spawnIdx<spawnSlotCount; spawnIdx++) {
                spawnSlots[spawnIdx][0]=0;
                spawnSlots[spawnIdx][1]=0;
                spawnSlots[spawnIdx][2]=0;
                spawnSlots[spawnIdx][3]=0;
            }
            
            //carregar slots
            for (int s=0; s<slotCount; s++) {
                offset = 0;
                rc = 0;
                do {
                    rc = is.read(slots[s], offset, slots[s].length - offset);
                    offset += rc;
                } while (rc != -1 && offset < slots[s].length);

            }

            //carregar tiles
            for (int t=0; t<mapTileCount; t++) {
                offset = 0;
                rc = 0;
                do {
                    rc = is.read(tiles[t], offset, tiles[t].length - offset);
                    offset += rc;
                } while (rc != -1 && offset < tiles[t].length);
                
             // Example: tile 10 of type 3 becomes spawn slot {3, tiles[10][2], 160, 145}, and sc
             // counts such tiles in file order.
             if (tiles[t][1] == 3 || tiles[t][1] == 4) {
                spawnSlots[sc][0] = tiles[t][1];
                spawnSlots[sc][1] = tiles[t][2];
                spawnSlots[sc][2] = t * 16;
                spawnSlots[sc][3] = groundLevel;
                sc++;
            }
            }
            
            //carregar emissores
            for (int t=0; t<emitterCount; t++) {
                offset = 0;
                rc = 0;
                do {
                    rc = is.read(emitters[t], offset, emitters[t].length - offset);
                    offset += rc;
                } while (rc != -1 && offset < emitters[t].length);
                // The countdown starts at the record's interval, and phase 99 makes the emitter
                // wait before it first emits.
                emitterState[t][0] = emitters[t][4];
                emitterState[t][1] = 99;
                

            }
            
            //zerar estados de sprites utilizados
            for(int i=0; i<activeSpriteCount; i++) {
                sprites[i][0]=0;
                sprites[i][1]=0;
                sprites[i][2]=0;
            }
            
            is.close();
        }
        catch(Exception e) {
        }
    }
    
    public void advanceLevel() {
        // Stops at level 9 and changes only loadedLevel, leaving level as it is.
        if(level < 9) {
            loadedLevel = level + 1;
        }
    }
    
    /**
     * Trace with interval 3: the countdown goes 3→2→1→0 over three calls, the fourth call sets the
     * phase to 0 and reloads the countdown, and two more calls take the phase to 2, so the next
     * call emits and returns the emitter to idle.
     */
    public void updateEmitters() {
        int e=0, i=0;
                
        for(e=0; e<emitterCount; e++) {
            if(emitters[e][0] != -1) { //se emitter habilitado
                if(emitterState[e][1] != 99) { //enquanto estiver emitindo
                    if(emitterState[e][1] >= 2) {//final de emissao
                        emitterState[e][1] = 99;
                        
                        //procurar sprite livre para "emitir" (spawnar)
                        for(i=0; i<activeSpriteCount; i++) {
                            if(sprites[i][0] == 0) {//procurar um estado de sprite livre para usar
                                sprites[i][0] = 20;
                                // Example: column bytes 5 and 1 with row 10 give x = (1*128+5)*16
                                // = 2128 and y = 80.
                                sprites[i][1] = (emitters[e][2] * 128 + emitters[e][1])*16; //coluna inicial (x)
                                sprites[i][2] = emitters[e][3]*8; //linha inicial (y)
                                break;
                            }
                        }
                    }
                    else {
                        emitterState[e][1]++;
                    }
                }
                else { //aguardando estado de emissao
                    if(emitterState[e][0] > 0) {
                        emitterState[e][0]--;
                    }
                    else {
                        emitterState[e][1] = 0;
                        emitterState[e][0] = emitters[e][4];
                    }
                }
            }
        }
        
    }
    
    /**
     * A sprite starts at 20. For counters 20 down to 5 it only moves 8 px left, for 4 down to 2 it
     * also falls 8 px, and at 1 it ends as -2: 19 steps left and 24 px down, unless stopped
     * sooner.
     */
    public void updateSprites() {
        int s = 0;
        for(s=0; s<activeSpriteCount; s++) {
            if(sprites[s][0] != 0) {
                if(sprites[s][0] > 1) {
                    if (sprites[s][0] > 4) {
                        sprites[s][0]--;
                        if(sprites[s][1] > 10) {
                            // Leftward movement stops once x is 10 or less.
                            sprites[s][1] -= 8;
                        }
                    }
                    else {
                        sprites[s][0]--;
                        if(sprites[s][1] > 10) {
                            sprites[s][1] -= 8;
                        }
                        sprites[s][2] += 8;
                    }
                }
                else if(sprites[s][0] > 0){
                    // These methods never change -2 again, and only loadMap sets rows back to 0,
                    // so an ended row cannot take a new sprite until the next load.
                    sprites[s][0] = -2;
                }
            }
        }
        stopSpritesAtGround();
    }
    /**
     * For each moving sprite, ends it at 140 px (groundLevel-5) or below, or by the tile type
     * under it: type 2 at x/16 ends it below y 129, and type 1 at (x-15)/16 ends it below y 132.
     */
    public void stopSpritesAtGround()
    {
        int s = 0;
        int xPos=0, yPos=0;
        for(s=0; s<activeSpriteCount; s++) {
            if(sprites[s][0] > 1)
            {
                xPos=sprites[s][1]; yPos=sprites[s][2];
                
                if (sprites[s][2] >= groundLevel-5) {
                    sprites[s][0] = -2;
                }
                else if(tiles[xPos/16][1] == 2) {
                    if(yPos > groundLevel-16) {
                        sprites[s][0] = -2;
                    }
                }
                else if(tiles[(xPos-15)/16][1] == 1) {
                    if (yPos > groundLevel-13) {
                        sprites[s][0] = -2;
                    }
                }
                else if(tiles[(xPos-15)/16][1] == 0) {
                   // For type 0 the test is reversed, so the sprite ends when it is above y 126.
                   if (yPos < groundLevel-19) {
                        sprites[s][0] = -2;
                   }
                }
            }
        }
    }
}

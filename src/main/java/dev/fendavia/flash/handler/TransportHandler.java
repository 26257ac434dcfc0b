package dev.fendavia.flash.handler;

import dev.fendavia.flash.Flash;
import dev.fendavia.flash.transfer.LuckPermsTransport;
import dev.fendavia.flash.util.Batch;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;

public class TransportHandler {

    private final List<Batch> batches = new ArrayList<>();
    @Getter private LuckPermsTransport luckPermsTransport;

    public TransportHandler() {
        if (Flash.getInstance().getServer().getPluginManager().getPlugin("LuckPerms") != null) {
            this.luckPermsTransport = new LuckPermsTransport();
        }
    }

    public List<Batch> getBatches() {
        return batches.stream().filter(batch -> !batch.isDone()).collect(Collectors.toList());
    }

    public void addBatch(Batch batch) {
        batches.add(batch);
    }


}
